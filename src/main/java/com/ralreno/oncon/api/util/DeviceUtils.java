package com.ralreno.oncon.api.util;

import android.content.Context;
import android.os.PowerManager;

/** Device state that the IM keepalive reads. */
public class DeviceUtils {

	/** True while the screen is on (the device is interactive). */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isInteractive();
	}
}
