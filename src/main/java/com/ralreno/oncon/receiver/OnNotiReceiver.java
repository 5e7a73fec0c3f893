package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Routes the app's own broadcasts to the listener registered for each action. */
public class OnNotiReceiver extends BroadcastReceiver {

	public interface NotiListener {
		void finishNoti(String action);
	}

	private final Map<String, NotiListener> listeners = new HashMap<String, NotiListener>();

	public void addNotiListener(String action, NotiListener listener) {
		listeners.put(action, listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotiListener listener = listeners.get(intent.getAction());
		if (listener != null) {
			listener.finishNoti(intent.getAction());
		}
	}
}
