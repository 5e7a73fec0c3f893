/*
 * Records the wall-clock time of each incoming stanza for PingThread's liveness check and reports
 * status code 0 to ConnectionManager. It also owns the synchronized message list that it hands to
 * the ManageThread started by process. process creates a new ManageThread only when none exists or
 * the previous one has terminated, and otherwise interrupts the running one. stop sets that
 * thread's stopThread flag.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import unnamed.Logger;

public class MsgPacketListener implements StanzaListener {

    /**
     * PingThread treats a value within the last 60 s as proof that the connection is alive.
     */
    public static long lastRecvMsgTime; // 最新接到的报文的时间

    /**
     * Passed by reference to every ManageThread created here, so the supervisor and its workers
     * consume from this same list.
     */
    List<Message> messages = Collections//
            .synchronizedList(new LinkedList<Message>());//

    public ManageThread thread = null;

    public void stop() {
        // 停止process()中的线程
        if (thread != null) thread.stopThread = true;
    }

    @Override
    public void processPacket(Stanza packet) {
        lastRecvMsgTime = System.currentTimeMillis();
        Logger.info(Constants.LOG_TAG, "MsgPacketListener."+"lastRecvMsgTime:" + lastRecvMsgTime);

        // 更新在线的状态
        ConnectionManager.getInstance()
                .notifyStatusChanged(0);

    }

    // 开启处理消息的线程
    public void process(int count,
                        ManageThread.Type type) {
        try {
            if (thread == null
                    || thread.getState() == Thread.State.TERMINATED) { // 开启消息的处理类
                thread = new ManageThread(messages, type);
                thread.size = count;
                thread.start();
            }else{
                try {
                    // While the supervisor is alive, this call's count and type are not applied;
                    // the interrupt only wakes the supervisor from its idle sleep so it checks the
                    // list sooner.
                    thread.interrupt();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

}
