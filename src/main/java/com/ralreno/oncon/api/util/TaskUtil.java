package com.ralreno.oncon.api.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Whether an app is the one the user sees. */
public class TaskUtil {

	/** True when the process named packageName runs in the foreground. */
	public static boolean isTopActivity(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& packageName.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
