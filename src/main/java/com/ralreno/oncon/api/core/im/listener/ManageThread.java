/*
 * Supervises a pool of worker threads that drain one shared message list, sending each message to
 * a dealer chosen by the Type given at construction. The supervisor starts a new DealThread
 * whenever messages are waiting and fewer than size workers are alive. Otherwise it sleeps for one
 * second. Each worker removes messages from the head of the list until the list is empty, then
 * removes itself from threads, which frees a slot. All workers of one supervisor share atomic
 * counters that record how many messages were handled, the longest handling time and the total
 * handling time.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.core.im.dealer.ExtMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.GroupChatMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.GroupMNGMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.P2PChatMsgDealer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.packet.Message;

import unnamed.AppConstants;
import unnamed.Logger;

public class ManageThread extends Thread {

    /**
     * The same list object the producer holds, so messages it adds are seen here; workers take
     * from index 0, so messages leave the list in insertion order.
     */
    List<Message> messages;

    public volatile boolean stopThread = false;
    /**
     * Upper bound on live workers; MsgPacketListener.process overwrites the default of 20 before
     * starting the thread.
     */
    public int size = 20; // 最大处理能力
    /**
     * Synchronized because workers remove themselves from their own threads while the supervisor
     * reads the size and adds to it.
     */
    List<Thread> threads = Collections//
            .synchronizedList(new LinkedList<Thread>());

    /**
     * The three counters are shared by all workers of this supervisor and are only ever increased,
     * so they cover its whole lifetime.
     */
    private AtomicLong count = new AtomicLong(0); // 处理了多少消息
    private AtomicLong max = new AtomicLong(0); // 处理的时间最多的一条消息
    private AtomicLong total = new AtomicLong(0); // 总处理时间多少消息

    public enum Type {
        p2p, group, mng, ext,groupsubject
    }

    Type type;

    public ManageThread(List<Message> messages, Type type) {
        this.messages = messages;
        this.type = type;
    }

    @Override
    public void run() {

        // An interrupt or other Throwable only restarts the inner loop; the break is reached only
        // after the inner loop ends because stopThread was set.
        while (true) {

            try { // 实现处理错误机制！
                while (!stopThread) {
                    // When a worker is started, the loop does not sleep, so several workers can
                    // start back to back until size is reached or the list is empty.
                    if (messages.size() != 0
                            && threads.size() < size) { // 表示有数据可以处理
                        if (threads.size() < size) { // 线程池中的线程不够
                            Thread thread = new DealThread();
                            threads.add(thread);
                            thread.start();
                        }
                    } else { // 表示不需要消息处理
                        // An interrupt during this sleep, such as the one from
                        // MsgPacketListener.process, wakes the supervisor so it rechecks the list
                        // at once.
                        Thread.sleep(1000);
                    }
                }
                break;
            } catch (InterruptedException e) {

            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each worker builds its own dealer instance and runs until it finds the list empty; the
     * supervisor starts another one when new messages arrive.
     */
    class DealThread extends Thread {

        @Override
        public void run() {
            try {
                // The Type is compared by ordinal, and exactly one branch runs for the lifetime of
                // the worker.
                if (Type.p2p.ordinal() == type.ordinal()) {
                    P2PChatMsgDealer p2pChatMsgDealer = new P2PChatMsgDealer();
                    while (messages.size() > 0) {
                        // The count is increased before the message is taken from the list.
                        count.getAndAdd(1);

                        long startTime = System.currentTimeMillis();
                        Message ms = messages.remove(0);

                        p2pChatMsgDealer.handleP2PMessage(ms);

                        long useTime = System.currentTimeMillis() - startTime;
                        long prevMax;
                        // Compare-and-set retry loop: it stops once max is at least useTime or the
                        // swap succeeds; for example, if two workers finish with 55 ms and 70 ms
                        // while max is 40, max ends at 70 whichever order they run in.
                        while (useTime > (prevMax = max.get()) && !max.compareAndSet(prevMax, useTime)) {
                        }
                        total.getAndAdd(useTime);

                        Logger.debug(AppConstants.THREAD_LOG_TAG,"ManageThread Type:"+type.ordinal()+";count:"+count.get()+";max:"+max.get()+";total:"+total.get());
                    }
                }else
                if (Type.group.ordinal() == type.ordinal()) {
                    GroupChatMsgDealer groupChatMsgDealer = new GroupChatMsgDealer();
                    while (messages.size() > 0) {
                        count.getAndAdd(1);

                        long startTime = System.currentTimeMillis();
                        Message ms = messages.remove(0);

                        groupChatMsgDealer.handleGroupMessage(ms);

                        long useTime = System.currentTimeMillis() - startTime;
                        long prevMax;
                        while (useTime > (prevMax = max.get()) && !max.compareAndSet(prevMax, useTime)) {
                        }
                        total.getAndAdd(useTime);

                        Logger.debug(AppConstants.THREAD_LOG_TAG, "ManageThread Type:" + type.ordinal() +";count:" + count.get() + ";max:" + max.get() + ";total:" + total.get());
                    }
                } else if (Type.mng.ordinal() == type.ordinal()) {
                    GroupMNGMsgDealer groupMNGMsgDealer = new GroupMNGMsgDealer();
                    ExtMsgDealer extMsgDealer = new ExtMsgDealer();
                    while (messages.size() > 0) {
                        count.getAndAdd(1);

                        long startTime = System.currentTimeMillis();
                        Message ms = messages.remove(0);

                        // The trimmed body's prefix selects the dealer; a message with neither
                        // prefix is still removed, counted and timed, but no dealer is called.
                        String body = ms.getBody().trim();
                        if (body.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) { // 值班组消息
                            groupMNGMsgDealer.handleGroupMNGMsg(ms);
                        } else if (body.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) { // 扩展消息
                            extMsgDealer.handleMsg(ms);
                        }

                        long useTime = System.currentTimeMillis() - startTime;
                        long prevMax;
                        while (useTime > (prevMax = max.get()) && !max.compareAndSet(prevMax, useTime)) {
                        }
                        total.getAndAdd(useTime);

                        Logger.debug(AppConstants.THREAD_LOG_TAG, "ManageThread " +
                                "Type:" + type.ordinal() +
                                ";count:" + count.get() +
                                ";max:" + max.get() +
                                ";total:" + total.get());
                    }
                }else if (Type.groupsubject.ordinal() == type.ordinal()) {
                    // Uses the same dealer class as mng but calls its subject handler on every
                    // message.
                    GroupMNGMsgDealer groupMNGMsgDealer = new GroupMNGMsgDealer();
                    while (messages.size() > 0) {
                        count.getAndAdd(1);

                        long startTime = System.currentTimeMillis();
                        Message ms = messages.remove(0);

                        groupMNGMsgDealer.handleGroupSubjectMsg(ms);

                        long useTime = System.currentTimeMillis() - startTime;
                        long prevMax;
                        while (useTime > (prevMax = max.get()) && !max.compareAndSet(prevMax, useTime)) {
                        }
                        total.getAndAdd(useTime);

                        Logger.debug(AppConstants.THREAD_LOG_TAG, "ManageThread Type:" + type.ordinal() + ";count:" + count.get() + ";max:" + max.get() + ";total:" + total.get());
                    }
                }
            } catch (Throwable e) {
                // Any Throwable ends this worker; messages still in the list are left for workers
                // started later.
                e.printStackTrace();
            } finally {
                try {
                    // Removal in finally frees the slot even when handling fails, so the
                    // supervisor can start a replacement.
                    threads.remove(this);
                } catch (Exception e) {
                }
            }
        }

    }
}
