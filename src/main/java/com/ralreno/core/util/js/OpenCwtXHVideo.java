/*
 * Opens a video screen, found by class name, and hands it connection details (mobile, corp number,
 * ip, ports, account, password, link type, device id and name) plus three URLs. If the class is
 * missing, the listener gets {"status":"0"} at once and nothing launches. Status "1" is sent only
 * through returnopenCwtXHVideo. One static instance keeps the first Context and listener until
 * clear() is called.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringUtils2;

public class OpenCwtXHVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Later calls ignore the new ctx and listener until clear() resets the instance.
	 */
	public static OpenCwtXHVideo getInstance(Context ctx, OpenCwtXHVideoListener mOpenCwtXHVideoListener) {
		if (instance == null) {
			instance = new OpenCwtXHVideo(ctx, mOpenCwtXHVideoListener);
		}
		return instance;
	}

	@SuppressWarnings("static-access")
	public static void clear() {
		instance = null;
	}

	private Context ctx;
	private static OpenCwtXHVideo instance;
	private OpenCwtXHVideoListener mOpenCwtXHVideoListener;

	private OpenCwtXHVideo(Context ctx, OpenCwtXHVideoListener mOpenCwtXHVideoListener) {
		this.ctx = ctx;
		this.mOpenCwtXHVideoListener = mOpenCwtXHVideoListener;
	}

	/**
	 * cwt视频监控画面
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public void openCwtXHVideo(String mobile, String corpNo, String ip, String regPort, String transPort, String account, String password, String linkType, String deviceID, String deviceName, String vehicleSelectionUrl,
			String monitoringOptionUrl, String monitorHomeUrl) {
		Class clazz = null;
		try {
			// The runtime lookup lets a build without this screen still run, and its absence is
			// reported to the listener rather than thrown.
			clazz = Class.forName("com.ralreno.cwtvideo.CwtXHVideoActivity");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			if (mOpenCwtXHVideoListener != null) {
				mOpenCwtXHVideoListener.openCwtXHVideo("{\"status\":\"0\"}");
			}
			return;
		}
		// Each value is stored under a key equal to its parameter name, and nullToEmpty ensures
		// the screen never reads a null extra for these keys.
		Intent intent = new Intent(ctx, clazz);
		intent.putExtra("corpNo", StringUtils2.nullToEmpty(corpNo));
		intent.putExtra("mobile", StringUtils2.nullToEmpty(mobile));
		intent.putExtra("ip", StringUtils2.nullToEmpty(ip));
		intent.putExtra("regPort", StringUtils2.nullToEmpty(regPort));
		intent.putExtra("transPort", StringUtils2.nullToEmpty(transPort));
		intent.putExtra("account", StringUtils2.nullToEmpty(account));
		intent.putExtra("password", StringUtils2.nullToEmpty(password));
		intent.putExtra("linkType", StringUtils2.nullToEmpty(linkType));
		intent.putExtra("deviceID", StringUtils2.nullToEmpty(deviceID));
		intent.putExtra("deviceName", StringUtils2.nullToEmpty(deviceName));
		intent.putExtra("vehicleSelectionUrl", StringUtils2.nullToEmpty(vehicleSelectionUrl));
		intent.putExtra("monitoringOptionUrl", StringUtils2.nullToEmpty(monitoringOptionUrl));
		intent.putExtra("monitorHomeUrl", StringUtils2.nullToEmpty(monitorHomeUrl));

		ctx.startActivity(intent);
	}

	/**
	 * openCwtXHVideo never calls this, so success reaches the listener only when it is invoked
	 * separately.
	 */
	public void returnopenCwtXHVideo() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("status", "1");
			if (mOpenCwtXHVideoListener != null) {
				mOpenCwtXHVideoListener.openCwtXHVideo(jo.toString());
			}
		} catch (Exception e) {
		}
	}

	public interface OpenCwtXHVideoListener {
		void openCwtXHVideo(String result);
	}
}
