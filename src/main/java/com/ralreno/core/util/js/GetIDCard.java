package com.ralreno.core.util.js;

import android.content.Context;

/**
 * Reads an ID card for a web page. A single instance like GetRecord. The card needs a SAM reader
 * module, which this device does not have, so the answer is status "0".
 */
public class GetIDCard {
	private static GetIDCard instance;
	private GetIDCardListener listener;

	public static GetIDCard getInstance(Context ctx, GetIDCardListener listener) {
		if (instance == null) {
			instance = new GetIDCard();
			instance.listener = listener;
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	public void getIdCardInfo() {
		if (listener != null) {
			listener.getIdCard("{\"status\":\"0\"}");
		}
	}

	public interface GetIDCardListener {
		void getIdCard(String idCard);
	}
}
