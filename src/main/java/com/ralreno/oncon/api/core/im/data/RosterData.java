/*
 * Keeps one process-wide table of contact presence keyed by jid, along with a list of listeners.
 * setStatus and clearAllStatus write the table and notify every registered listener of each change
 * they make. getStatus reads the table and treats a semicolon-separated list of jids as online
 * when any one of them is. A jid missing from the table counts as OFFLINE, so entries are needed
 * only for contacts whose status has been set.
 */
package com.ralreno.oncon.api.core.im.data;

import com.ralreno.oncon.api.SIXmppPresence;
import com.ralreno.oncon.api.SIXmppRosterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RosterData {

    private static RosterData instance = null;

    /**
     * Creates the instance on the first call; the method is synchronized so that concurrent first
     * calls create only one instance.
     */
    public static synchronized RosterData getInstance() {
        if (instance == null) {
            instance = new RosterData();
        }
        return instance;
    }

    private HashMap<String, SIXmppPresence.Status> mDatas = null;

    private ArrayList<SIXmppRosterListener> mRosterListeners = null;

    private RosterData() {
        mDatas = new HashMap<String, SIXmppPresence.Status>();
        mRosterListeners = new ArrayList<SIXmppRosterListener>();
    }

    public Iterator<Map.Entry<String, SIXmppPresence.Status>> getDatasIterator() {
        return mDatas.entrySet().iterator();
    }

    private SIXmppPresence.Status getSingleStatus(String jid) {
        if (mDatas.containsKey(jid)) {
            return mDatas.get(jid);
        } else {
            return SIXmppPresence.Status.OFFLINE;
        }
    }

    /**
     * Example: for "a;b" where only b maps to ONLINE, the loop returns ONLINE when it reaches b.
     * For null, or for a list with no ONLINE entry, the result is OFFLINE.
     */
    public SIXmppPresence.Status getStatus(String jids) {
        if (null != jids) {
            String[] jid = jids.split(";");
            for (String s : jid) {
                SIXmppPresence.Status status = getSingleStatus(s);
                if (SIXmppPresence.Status.ONLINE == status) {
                    return SIXmppPresence.Status.ONLINE;
                }
            }
            return SIXmppPresence.Status.OFFLINE;
        } else {
            return SIXmppPresence.Status.OFFLINE;
        }
    }

    /**
     * Listeners are notified even when the stored status does not change, and each listener gets
     * its own presence object.
     */
    public void setStatus(String jid, SIXmppPresence.Status status) {
        mDatas.put(jid, status);
        for (SIXmppRosterListener l : mRosterListeners) {
            l.presenceChanged(new SIXmppPresence(jid, status));
        }
    }

    //将所有的联系人现在都变为下线状态
    public void clearAllStatus() {
        Iterator<Map.Entry<String, SIXmppPresence.Status>> iter = mDatas.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, SIXmppPresence.Status> ent = iter.next();
            if (ent.getValue() != SIXmppPresence.Status.OFFLINE) {
                // Replacing the value of an existing key is not a structural change to a HashMap,
                // so the iterator stays valid. Only entries that are not already OFFLINE trigger
                // notifications.
                mDatas.put(ent.getKey(), SIXmppPresence.Status.OFFLINE);
                for (SIXmppRosterListener l : mRosterListeners) {
                    l.presenceChanged(new SIXmppPresence(ent.getKey(), SIXmppPresence.Status.OFFLINE));
                }
            }
        }
    }

    public void addRosterListener(SIXmppRosterListener l) {
        mRosterListeners.add(l);
    }

    public void removeRosterListener(SIXmppRosterListener l) {
        mRosterListeners.remove(l);
    }

    public Iterator<SIXmppRosterListener> getRosterListenerIterator() {
        return mRosterListeners.iterator();
    }

}
