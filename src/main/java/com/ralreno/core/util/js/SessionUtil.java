package com.ralreno.core.util.js;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key/value store per web app that lives as long as the process (like sessionStorage). Every
 * call answers a JSON string with "status" "1", or "0" without an appid or key.
 */
public class SessionUtil {
	private static SessionUtil instance;
	private final Map<String, LinkedHashMap<String, String>> stores = new HashMap<String, LinkedHashMap<String, String>>();

	public static synchronized SessionUtil getInstance() {
		if (instance == null) {
			instance = new SessionUtil();
		}
		return instance;
	}

	private LinkedHashMap<String, String> store(String appid) {
		LinkedHashMap<String, String> s = stores.get(appid);
		if (s == null) {
			s = new LinkedHashMap<String, String>();
			stores.put(appid, s);
		}
		return s;
	}

	static String result(boolean ok, String key, Object value) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", ok ? "1" : "0");
			if (ok && key != null) {
				jo.put(key, value);
			}
		} catch (JSONException e) {
		}
		return jo.toString();
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	public synchronized String setSessionItem(Context ctx, String appid, String key, String value) {
		if (empty(appid) || empty(key)) {
			return result(false, null, null);
		}
		store(appid).put(key, value);
		return result(true, null, null);
	}

	public synchronized String getSessionItem(Context ctx, String appid, String key) {
		if (empty(appid) || empty(key) || !store(appid).containsKey(key)) {
			return result(false, null, null);
		}
		return result(true, "value", store(appid).get(key));
	}

	public synchronized String removeSessionItem(Context ctx, String appid, String key) {
		if (empty(appid) || empty(key)) {
			return result(false, null, null);
		}
		store(appid).remove(key);
		return result(true, null, null);
	}

	public synchronized String clearSessionStore(Context ctx, String appid) {
		if (empty(appid)) {
			return result(false, null, null);
		}
		stores.remove(appid);
		return result(true, null, null);
	}

	public synchronized String getSessionLength(Context ctx, String appid) {
		return empty(appid) ? result(false, null, null) : result(true, "length", store(appid).size());
	}

	public synchronized String getSessionAllKeys(Context ctx, String appid) {
		return empty(appid) ? result(false, null, null) : result(true, "keys", new JSONArray(store(appid).keySet()));
	}
}
