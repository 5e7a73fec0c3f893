package unnamed;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

/** Keeps each app's latest status ("0" bought, "1" installed, "2" removed...) in the user's database. */
public class AppStatsReporter {
	private final SQLiteDatabase db;

	public AppStatsReporter(String dbKey) {
		db = DatabaseHelper.getInstance().getDatabase(dbKey);
		db.execSQL("create table if not exists app_status (_id integer primary key autoincrement, appid text, status text, upd_time text)");
	}

	public void report(AppInfo appInfo) {
		db.delete("app_status", "appid=?", new String[] { appInfo.appId });
		ContentValues values = new ContentValues();
		values.put("appid", appInfo.appId);
		values.put("status", appInfo.status);
		values.put("upd_time", String.valueOf(System.currentTimeMillis()));
		db.insert("app_status", null, values);
	}
}
