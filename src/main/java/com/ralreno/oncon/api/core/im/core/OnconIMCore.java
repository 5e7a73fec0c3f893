package com.ralreno.oncon.api.core.im.core;

import android.content.Context;

import com.ralreno.oncon.api.core.im.dealer.PingThread;

/** The IM core's context and its keepalive: one PingThread while a user is logged in. */
public class OnconIMCore {

	private static final OnconIMCore instance = new OnconIMCore();

	private Context mContext;
	private PingThread pingThread;

	public static OnconIMCore getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public Context getContext() {
		return mContext;
	}

	/** Starts the keepalive unless one is running. */
	public synchronized void startPingThread() {
		if (pingThread == null || !pingThread.isAlive() || pingThread.isWillStop()) {
			pingThread = new PingThread();
			pingThread.start();
		}
	}

	/** Ends the keepalive, waking it from its wait. */
	public synchronized void stopPingThread() {
		if (pingThread != null) {
			pingThread.setWillStop(true);
			pingThread.interrupt();
			pingThread = null;
		}
	}
}
