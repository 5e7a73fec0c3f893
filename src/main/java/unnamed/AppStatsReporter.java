package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps each app's latest status ("0" bought, "1" installed, "2" removed...) in the user's
 * database, and the app centre's caches: banners, store classes and the store's app pages (by
 * class code, list type and keyword). Sync times are "yyyy-MM-dd HH:mm:ss".
 */
public class AppStatsReporter {
	private final SQLiteDatabase db;

	public AppStatsReporter(String dbKey) {
		db = DatabaseHelper.getInstance().getDatabase(dbKey);
		db.execSQL("create table if not exists app_status (_id integer primary key autoincrement, appid text, status text, upd_time text)");
		db.execSQL("create table if not exists app_banner (id text, title text, image_url text, link_url text, upd_time text)");
		db.execSQL("create table if not exists app_class (code text primary key, name text, upd_time text)");
		db.execSQL("create table if not exists store_app (class_code text, list_type text, keyword text, appid text, data blob)");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String maxTime(String table) {
		Cursor c = db.rawQuery("select max(upd_time) from " + table, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public String getBannerSyncTime() {
		return maxTime("app_banner");
	}

	public void clearBanners() {
		db.delete("app_banner", null, null);
	}

	public void saveBanner(BannerItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		values.put("title", item.title);
		values.put("image_url", item.imageUrl);
		values.put("link_url", item.linkUrl);
		values.put("upd_time", now());
		db.insert("app_banner", null, values);
	}

	public ArrayList<BannerItem> loadBanners() {
		ArrayList<BannerItem> list = new ArrayList<BannerItem>();
		Cursor c = db.rawQuery("select id, title, image_url, link_url from app_banner order by rowid", null);
		try {
			while (c.moveToNext()) {
				BannerItem item = new BannerItem();
				item.id = c.getString(0);
				item.title = c.getString(1);
				item.imageUrl = c.getString(2);
				item.linkUrl = c.getString(3);
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public String getClassSyncTime() {
		return maxTime("app_class");
	}

	public void saveClass(ClassItem item) {
		ContentValues values = new ContentValues();
		values.put("code", item.code);
		values.put("name", item.name);
		values.put("upd_time", now());
		db.delete("app_class", "code=?", new String[] { item.code });
		db.insert("app_class", null, values);
	}

	public ArrayList<ClassItem> getClasses() {
		ArrayList<ClassItem> list = new ArrayList<ClassItem>();
		Cursor c = db.rawQuery("select code, name from app_class order by rowid", null);
		try {
			while (c.moveToNext()) {
				ClassItem item = new ClassItem();
				item.code = c.getString(0);
				item.name = c.getString(1);
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void insertApp(String classCode, String listType, String keyword, AppInfo appInfo) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(appInfo);
			out.close();
			ContentValues values = new ContentValues();
			values.put("class_code", classCode);
			values.put("list_type", listType);
			values.put("keyword", keyword);
			values.put("appid", appInfo.appId);
			values.put("data", bytes.toByteArray());
			db.insert("store_app", null, values);
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	public void deleteApps(String classCode, String listType, String keyword) {
		db.delete("store_app", "class_code=? and list_type=? and keyword=?", new String[] { classCode, listType, keyword });
	}

	/** Page page (from 0) of size apps stored for the class, list type and keyword. */
	public ArrayList<AppInfo> queryApps(Integer page, int size, String classCode, String listType, String keyword) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		Cursor c = db.rawQuery("select data from store_app where class_code=? and list_type=? and keyword=? order by rowid limit ? offset ?",
				new String[] { classCode, listType, keyword, String.valueOf(size), String.valueOf(page * size) });
		try {
			while (c.moveToNext()) {
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
					list.add((AppInfo) in.readObject());
					in.close();
				} catch (Exception e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			c.close();
		}
		return list;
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
