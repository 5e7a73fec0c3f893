package com.ralreno.core.util.js;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves a text from a web page to the user's collection (a list kept in preferences, newest last).
 * A single instance like GetRecord.
 */
public class CollText {
	private static CollText instance;
	private Context ctx;
	private CollTextListener listener;

	public static CollText getInstance(Context ctx, CollTextListener listener) {
		if (instance == null) {
			instance = new CollText();
			instance.ctx = ctx;
			instance.listener = listener;
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	public void collText(String text, String title, String type) {
		boolean ok = !SessionUtil.empty(text);
		if (ok) {
			try {
				SharedPreferences prefs = ctx.getSharedPreferences("coll_text", Context.MODE_PRIVATE);
				JSONArray list = new JSONArray(prefs.getString("items", "[]"));
				JSONObject item = new JSONObject();
				item.put("text", text);
				item.put("title", title);
				item.put("type", type);
				item.put("time", System.currentTimeMillis());
				list.put(item);
				prefs.edit().putString("items", list.toString()).commit();
			} catch (Exception e) {
				ok = false;
			}
		}
		if (listener != null) {
			listener.collText(SessionUtil.result(ok, null, null));
		}
	}

	public interface CollTextListener {
		void collText(String result);
	}
}
