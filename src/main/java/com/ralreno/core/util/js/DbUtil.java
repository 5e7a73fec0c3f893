package com.ralreno.core.util.js;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQL for web apps: each appid has its own database file. The page's statement runs with its
 * parameters bound. Answers {"status":"1"} (query: plus "rows", a list of column/value objects) or
 * {"status":"0","desc":error}.
 */
public class DbUtil {
	private static DbUtil instance;

	public static synchronized DbUtil getInstance() {
		if (instance == null) {
			instance = new DbUtil();
		}
		return instance;
	}

	private SQLiteDatabase open(Context ctx, String appid) {
		return ctx.openOrCreateDatabase("webapp_" + appid + ".db", Context.MODE_PRIVATE, null);
	}

	private static String fail(Exception e) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("status", "0");
			jo.put("desc", String.valueOf(e.getMessage()));
		} catch (Exception e2) {
		}
		return jo.toString();
	}

	public synchronized String execSQL(Context ctx, String appid, String sql, List<String> params) {
		if (SessionUtil.empty(appid) || SessionUtil.empty(sql)) {
			return SessionUtil.result(false, null, null);
		}
		SQLiteDatabase db = null;
		try {
			db = open(ctx, appid);
			db.execSQL(sql, params.toArray());
			return SessionUtil.result(true, null, null);
		} catch (Exception e) {
			return fail(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public synchronized String query(Context ctx, String appid, String sql, List<String> params) {
		if (SessionUtil.empty(appid) || SessionUtil.empty(sql)) {
			return SessionUtil.result(false, null, null);
		}
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = open(ctx, appid);
			c = db.rawQuery(sql, params.toArray(new String[params.size()]));
			JSONArray rows = new JSONArray();
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.isNull(i) ? JSONObject.NULL : c.getString(i));
				}
				rows.put(row);
			}
			return SessionUtil.result(true, "rows", rows);
		} catch (Exception e) {
			return fail(e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
}
