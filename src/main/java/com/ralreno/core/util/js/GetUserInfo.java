/*
 * Builds a JSON string with status "1" plus mobile number, device id and app version, each null
 * replaced by an empty string. If any step throws, status is overwritten with "0" and the fields
 * already set stay in place.
 */
package com.ralreno.core.util.js;

import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.DeviceInfo;
import unnamed.StringUtils2;
import unnamed.AccountManager;

public class GetUserInfo {

	public String getUserInfo() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", "1");
			// mobile
			String mobile = AccountManager.getInstance().getMobile();
			jo.put("mobile", StringUtils2.nullToEmpty(mobile));
			// imei
			String imei = DeviceInfo.getDeviceId(MyApplication.getInstance());
			jo.put("imei", StringUtils2.nullToEmpty(imei));
			// version
			jo.put("version", StringUtils2.nullToEmpty(AppConstants.APP_VERSION));
		} catch (Exception e) {
			try {
				jo.put("status", "0");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}

		return jo.toString();
	}
}
