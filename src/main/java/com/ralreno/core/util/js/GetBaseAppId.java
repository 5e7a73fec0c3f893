package com.ralreno.core.util.js;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/** The id of the host app a web app runs in: its package name. */
public class GetBaseAppId {

	public String getBaseAppId() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", "1");
			jo.put("baseappid", MyApplication.getInstance().getPackageName());
		} catch (JSONException e) {
		}
		return jo.toString();
	}
}
