package com.ralreno.core.util.js;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/** Details of the active network: type, connected state and the name of the network. */
public class GetNetWorkInfo {

	public String getNetWorkInfo() {
		JSONObject jo = new JSONObject();
		try {
			Context ctx = MyApplication.getInstance();
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			jo.put("status", "1");
			jo.put("network_type", GetNetWorkType.typeName(ctx));
			jo.put("connected", ni != null && ni.isConnected() ? "1" : "0");
			jo.put("extra_info", ni == null || ni.getExtraInfo() == null ? "" : ni.getExtraInfo());
		} catch (Exception e) {
			try {
				jo.put("status", "0");
			} catch (JSONException e2) {
			}
		}
		return jo.toString();
	}
}
