package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches screen on/off and the home key. active turns true once a receiver exists (it is then
 * registered by LockGuardFragment); needLock is set when the screen goes off or home is pressed,
 * and the lock screen clears it.
 */
public class ScreenOrHomeReceiver extends BroadcastReceiver {
	public static boolean active = false;
	public static boolean needLock = false;

	public ScreenOrHomeReceiver() {
		active = true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			needLock = true;
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
				&& "homekey".equals(intent.getStringExtra("reason"))) {
			needLock = true;
		}
	}
}
