/*
 * Stores the wall-clock time of each stanza it receives in receivePingTime, which PingThread
 * compares with its Ping send time, and reports status code 0 to ConnectionManager.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

import unnamed.Logger;

public class IQPacketListener implements StanzaListener {

    public static long receivePingTime;

    @Override
    public void processPacket(Stanza packet) {
        receivePingTime = System.currentTimeMillis();

        Logger.info(Constants.LOG_TAG, "IQPacketListener."+"receivePingTime:" + receivePingTime);
        ConnectionManager.getInstance().notifyStatusChanged(0);
    }
}
