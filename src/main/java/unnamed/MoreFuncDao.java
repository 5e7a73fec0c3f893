/*
 * Caches app records in the msgmorefunc table of the user's SQLCipher database. saveApps inserts a
 * batch inside one transaction and stamps each row with the current time. It only adds rows, so
 * earlier rows remain unless clear runs first. queryAppsByBizCode reads the apps for one business
 * code ordered by sort, and getLatestUpdateTime returns the stamp of the row with the lowest sort
 * value.
 */
package unnamed;

import android.content.ContentValues;


import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MoreFuncDao {

	private SQLiteDatabase db;

	public MoreFuncDao(String userName) {
		db = DatabaseHelper.getInstance().getDatabase(userName);
	}

	/**
	 * 保存应用信息
	 */
	public void saveApps(ArrayList<AppInfo> apps) {
		// Either the whole list is inserted or, if anything in the loop throws, none of it:
		// endTransaction rolls back when setTransactionSuccessful was not reached. An empty list
		// commits nothing.
		db.beginTransaction();
		try {
		for (AppInfo app : apps) {
			ContentValues values = new ContentValues();
			values.put("appid", app.appId);
			values.put("app_name", app.appName);
			values.put("app_type", app.appType);
			values.put("platform", app.platform);
			values.put("install_url", app.installUrl);
			values.put("load_url", app.loadUrl);
			values.put("transact_key", app.transactKey);
			values.put("app_logo", app.appLogo);
			values.put("packagename", app.packageName);
			// A sort value that is not a valid integer throws NumberFormatException and stops the
			// loop, and the apps inserted before it are rolled back.
			values.put("sort", Integer.parseInt(app.sort));
			values.put("biz_code", app.bizCode);
			values.put("app_version", app.appVersion);
			values.put("upd_time", System.currentTimeMillis());
			db.insert("msgmorefunc", null, values);
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询按排序第一条记录的更新时间
	 */
	public String getLatestUpdateTime() {
		// Sorted by sort ascending with limit "1", so the result is the upd_time of the
		// lowest-sorted row, as a string of epoch milliseconds. It is "" when the table is empty,
		// the cursor is null or the query fails.
		Cursor cursor = null;
		try {
			cursor = db.query("msgmorefunc", new String[] { "upd_time" },
					null, null, null, null, "sort", "1");
			if (cursor == null) {
				return "";
			}
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("upd_time"));
			}
		} catch (Exception ex) {
			Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
			return "";
		} finally {
			// The cursor is closed on every path, including the early returns inside the try.
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception ex) {
					Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
				}
			}
		}
		return "";
	}

	public ArrayList<AppInfo> queryAppsByBizCode(String bizCode) {
		Cursor cursor = null;
		// Rows read before an exception stay in this list, so a failing read returns a partial
		// list rather than null; null comes back only when the query yields no cursor.
		ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		try {
			cursor = db
					.query("msgmorefunc", null, "biz_code = ?", new String[] { bizCode }, null, null, "sort");
			if (cursor == null) {
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					AppInfo au = new AppInfo();
					au.appId = cursor.getString(cursor.getColumnIndex("appid"));
					au.appName = cursor.getString(cursor.getColumnIndex("app_name"));
					au.appType = cursor.getString(cursor.getColumnIndex("app_type"));
					au.platform = cursor.getString(cursor.getColumnIndex("platform"));
					au.installUrl = cursor.getString(cursor
							.getColumnIndex("install_url"));
					au.loadUrl = cursor.getString(cursor.getColumnIndex("load_url"));
					au.transactKey = cursor.getString(cursor
							.getColumnIndex("transact_key"));
					au.appLogo = cursor.getString(cursor.getColumnIndex("app_logo"));
					au.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
					// saveApps stores sort as an integer, and it is read back as an int and turned
					// into its decimal string, so a saved "07" comes back as "7".
					au.sort = String.valueOf(cursor.getInt(cursor
							.getColumnIndex("sort")));
					au.bizCode = cursor.getString(cursor.getColumnIndex("biz_code"));
					au.appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
					result.add(au);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
		} finally {
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}
	/**
	 * Deletes every row of msgmorefunc outside any transaction; exceptions reach the caller.
	 */
	public void clear() {
		db.delete("msgmorefunc", null, null);
	}
}
