package com.ralreno.core.util.js;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TreeSet;

import org.json.JSONArray;

/**
 * A key/value store per web app kept on disk (like localStorage), one preferences file per appid.
 * Answers the same JSON as SessionUtil.
 */
public class LocalFileUtil {
	private static LocalFileUtil instance;

	public static synchronized LocalFileUtil getInstance() {
		if (instance == null) {
			instance = new LocalFileUtil();
		}
		return instance;
	}

	private SharedPreferences prefs(Context ctx, String appid) {
		return ctx.getSharedPreferences("webapp_local_" + appid, Context.MODE_PRIVATE);
	}

	public String setLocalItem(Context ctx, String appid, String key, String value) {
		if (SessionUtil.empty(appid) || SessionUtil.empty(key)) {
			return SessionUtil.result(false, null, null);
		}
		prefs(ctx, appid).edit().putString(key, value).commit();
		return SessionUtil.result(true, null, null);
	}

	public String getLocalItem(Context ctx, String appid, String key) {
		if (SessionUtil.empty(appid) || SessionUtil.empty(key) || !prefs(ctx, appid).contains(key)) {
			return SessionUtil.result(false, null, null);
		}
		return SessionUtil.result(true, "value", prefs(ctx, appid).getString(key, ""));
	}

	public String removeLocalItem(Context ctx, String appid, String key) {
		if (SessionUtil.empty(appid) || SessionUtil.empty(key)) {
			return SessionUtil.result(false, null, null);
		}
		prefs(ctx, appid).edit().remove(key).commit();
		return SessionUtil.result(true, null, null);
	}

	public String clearLocalStore(Context ctx, String appid) {
		if (SessionUtil.empty(appid)) {
			return SessionUtil.result(false, null, null);
		}
		prefs(ctx, appid).edit().clear().commit();
		return SessionUtil.result(true, null, null);
	}

	public String getLocalLength(Context ctx, String appid) {
		return SessionUtil.empty(appid) ? SessionUtil.result(false, null, null)
				: SessionUtil.result(true, "length", prefs(ctx, appid).getAll().size());
	}

	public String getLocalAllKeys(Context ctx, String appid) {
		return SessionUtil.empty(appid) ? SessionUtil.result(false, null, null)
				: SessionUtil.result(true, "keys", new JSONArray(new TreeSet<String>(prefs(ctx, appid).getAll().keySet())));
	}
}
