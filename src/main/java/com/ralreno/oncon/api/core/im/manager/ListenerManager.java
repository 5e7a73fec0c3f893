package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;

import java.util.ArrayList;

/** Holds the listeners of the IM core. */
public class ListenerManager {

	private static final ListenerManager instance = new ListenerManager();

	private final ArrayList<SIXmppConnectionListener> mConnectionListeners = new ArrayList<SIXmppConnectionListener>();

	private final ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners = new ArrayList<SIXmppReceiveMessageListener>();

	public static ListenerManager getInstance() {
		return instance;
	}

	public ArrayList<SIXmppConnectionListener> getmConnectionListeners() {
		return mConnectionListeners;
	}

	public ArrayList<SIXmppReceiveMessageListener> getmReceiveMessageListeners() {
		return mReceiveMessageListeners;
	}
}
