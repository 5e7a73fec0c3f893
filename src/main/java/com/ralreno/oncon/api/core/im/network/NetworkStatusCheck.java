package com.ralreno.oncon.api.core.im.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network and phone state as the IM link needs it. */
public class NetworkStatusCheck {

	private final Context context;

	public NetworkStatusCheck(Context context) {
		this.context = context;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean checkMobileNetStatus() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	public boolean checkWifiNetStatus() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	/** True when no call is ringing or going on. */
	public boolean isPhoneIdle() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
	}

	private boolean isConnected(int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}
}
