/*
 * Opens a video monitoring screen, found by class name, and passes it the account, type and three
 * URLs, with nulls turned into empty strings. If the class can't be found, the listener gets
 * {"status":"0"} at once and nothing launches. Status "1" is sent only through
 * returnopenCwtDisplay. One static instance keeps its first Context and listener until clear() is
 * called.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringUtils2;

public class OpenCwtDisplay implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Later calls ignore the new ctx and listener until clear() resets the instance.
	 */
	public static OpenCwtDisplay getInstance(Context ctx, OpenCwtDisplayListener mOpenCwtDisplayListener) {
		if (instance == null) {
			instance = new OpenCwtDisplay(ctx, mOpenCwtDisplayListener);
		}
		return instance;
	}

	@SuppressWarnings("static-access")
	public static void clear() {
		instance = null;
	}

	private Context ctx;
	private static OpenCwtDisplay instance;
	private OpenCwtDisplayListener mOpenCwtDisplayListener;

	private OpenCwtDisplay(Context ctx, OpenCwtDisplayListener mOpenCwtDisplayListener) {
		this.ctx = ctx;
		this.mOpenCwtDisplayListener = mOpenCwtDisplayListener;
	}

	/**
	 * cwt视频监控画面
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public void openCwtDisplay(String account, String type, String vehicleSelectionUrl, String monitoringOptionUrl, String monitorHomeUrl) {
		Class clazz = null;
		try {
			// The class is looked up at runtime, so a build without that screen still runs, and
			// its absence is reported to the listener instead of thrown.
			clazz = Class.forName("com.ralreno.cwtvideo.CwtDisplayActivity");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			if (mOpenCwtDisplayListener != null) {
				mOpenCwtDisplayListener.openCwtDisplay("{\"status\":\"0\"}");
			}
			return;
		}
		Intent intent = new Intent(ctx, clazz);
		intent.putExtra("account", StringUtils2.nullToEmpty(account));
		intent.putExtra("type", StringUtils2.nullToEmpty(type));
		intent.putExtra("vehicleSelectionUrl", StringUtils2.nullToEmpty(vehicleSelectionUrl));
		intent.putExtra("monitoringOptionUrl", StringUtils2.nullToEmpty(monitoringOptionUrl));
		intent.putExtra("monitorHomeUrl", StringUtils2.nullToEmpty(monitorHomeUrl));

		ctx.startActivity(intent);
	}

	/**
	 * openCwtDisplay never calls this, so success is sent only when it is invoked separately.
	 */
	public void returnopenCwtDisplay() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("status", "1");
			if (mOpenCwtDisplayListener != null) {
				mOpenCwtDisplayListener.openCwtDisplay(jo.toString());
			}
		} catch (Exception e) {
		}
	}

	public interface OpenCwtDisplayListener {
		void openCwtDisplay(String result);
	}
}
