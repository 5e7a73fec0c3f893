package com.ralreno.core.util.js;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.IdCardReader;

/**
 * Reads an ID card for a web page. A single instance like GetRecord. The answer is the fields of
 * the card on the reader with status "1", or status "0" when no card lies on it.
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
			Map<String, String> card = IdCardReader.getDefault().read();
			Map<String, String> answer = card == null ? new LinkedHashMap<String, String>() : card;
			answer.put("status", card == null ? "0" : "1");
			listener.getIdCard(new JSONObject(answer).toString());
		}
	}

	public interface GetIDCardListener {
		void getIdCard(String idCard);
	}
}
