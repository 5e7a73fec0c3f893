package com.ralreno.core.util.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a QR or bar code for a web page with the device's scanner app (the ZXing SCAN intent). A
 * single instance like GetRecord; the host activity passes its results to onActivityResult.
 */
public class OpenScan {
	public static final int REQUEST_SCAN = 3102;
	private static OpenScan instance;
	private Context ctx;
	private OpenScanListener listener;

	public static OpenScan getInstance(Context ctx, OpenScanListener listener) {
		if (instance == null) {
			instance = new OpenScan();
			instance.ctx = ctx;
			instance.listener = listener;
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	public void openScan() {
		try {
			((Activity) ctx).startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
		} catch (Exception e) {
			returnScan(null);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SCAN && instance != null) {
			instance.returnScan(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null);
		}
	}

	private void returnScan(String text) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", text == null ? "0" : "1");
			if (text != null) {
				jo.put("result", text);
			}
		} catch (JSONException e) {
		}
		if (listener != null) {
			listener.openScan(jo.toString());
		}
	}

	public interface OpenScanListener {
		void openScan(String result);
	}
}
