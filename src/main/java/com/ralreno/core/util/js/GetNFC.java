package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads an NFC tag for a web page through ScanNFCByJSActivity. A single instance like GetRecord. */
public class GetNFC {
	private static GetNFC instance;
	private Context ctx;
	private GetNFCListener listener;

	public static GetNFC getInstance(Context ctx, GetNFCListener listener) {
		if (instance == null) {
			instance = new GetNFC();
			instance.ctx = ctx;
			instance.listener = listener;
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	public void getNFCScan() {
		ctx.startActivity(new Intent().setClassName(ctx, "com.ralreno.oncon.activity.ScanNFCByJSActivity"));
	}

	/** Called by ScanNFCByJSActivity with what it read; null data means nothing was read. */
	public void returnNFCContent(Object mainData, Object tagInfo) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", mainData == null ? "0" : "1");
			if (mainData != null) {
				jo.put("mainData", String.valueOf(mainData));
				jo.put("tagInfo", String.valueOf(tagInfo));
			}
		} catch (JSONException e) {
		}
		if (listener != null) {
			listener.getScan(jo.toString());
		}
	}

	public interface GetNFCListener {
		void getScan(String result);
	}
}
