package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's app centre cache in the user's database: the user's apps (table my_app, the AppInfo
 * kept serialized) and the apps' notices (table app_notice: the notice text, the last AppNotice and the count of notices).
 */
public class AppDatabase {
    private final SQLiteDatabase db;

    public AppDatabase(String userKey) {
        db = DatabaseHelper.getInstance().getDatabase(userKey);
        db.execSQL("create table if not exists my_app (appid text primary key, owner_id text, company_id text, group_id text, group_name text, name text, package_name text, version text, data blob)");
        db.execSQL("create table if not exists app_notice (appid text primary key, noti text, data blob, upd_time integer, num integer default 0)");
    }

    public void delete(String ownerId, String appId) {
        db.delete("my_app", "owner_id=? and appid=?", new String[] { ownerId, appId });
    }

    public AppInfo getApp(String appId) {
        List<AppInfo> apps = readApps("select data from my_app where appid=?", new String[] { appId });
        return apps.isEmpty() ? null : apps.get(0);
    }

    /** The apps of a company owned by a user. */
    public List<AppInfo> queryApps(String companyId, String ownerId) {
        return readApps("select data from my_app where company_id=? and owner_id=? order by rowid",
                new String[] { StringUtils2.nullToEmpty(companyId), StringUtils2.nullToEmpty(ownerId) });
    }

    /** queryApps narrowed to the apps whose name contains keyword. */
    public List<AppInfo> searchApps(String companyId, String ownerId, String keyword) {
        return readApps("select data from my_app where company_id=? and owner_id=? and name like ? order by rowid",
                new String[] { StringUtils2.nullToEmpty(companyId), StringUtils2.nullToEmpty(ownerId), "%" + StringUtils2.nullToEmpty(keyword) + "%" });
    }

    /** One title row per app group, in first-seen order. */
    public ArrayList<AppItem> getAppItems() {
        ArrayList<AppItem> items = new ArrayList<AppItem>();
        Cursor c = db.rawQuery("select group_id, group_name from my_app group by group_id order by min(rowid)", null);
        try {
            while (c.moveToNext()) {
                AppItem item = new AppItem();
                item.id = c.getString(0);
                item.name = c.getString(1);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** Each app's installed package and version, with the count of the notices that arrived for it. */
    public HashMap<String, AppInfoEntry> getAllApps() {
        HashMap<String, AppInfoEntry> map = new HashMap<String, AppInfoEntry>();
        Cursor c = db.rawQuery("select a.appid, a.package_name, a.version, n.num from my_app a left join app_notice n on a.appid = n.appid", null);
        try {
            while (c.moveToNext()) {
                AppInfoEntry entry = AppInfoEntry.of(c.getString(1), c.getString(2));
                entry.count = c.getInt(3);
                map.put(c.getString(0), entry);
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** Replaces a user's apps of a company with the synced list, in its order. */
    public void saveApps(String companyId, String ownerId, List<AppInfo> apps) {
        db.delete("my_app", "company_id=? and owner_id=?", new String[] { companyId, ownerId });
        for (AppInfo app : apps) {
            app.ownerId = ownerId;
            ContentValues v = new ContentValues();
            v.put("appid", app.appId);
            v.put("owner_id", ownerId);
            v.put("company_id", companyId);
            v.put("group_id", app.groupId);
            v.put("group_name", app.groupName);
            v.put("name", app.name);
            v.put("package_name", app.packageName);
            v.put("version", app.version);
            v.put("data", toBytes(app));
            db.delete("my_app", "appid=?", new String[] { app.appId });
            db.insert("my_app", null, v);
        }
    }

    public void setNotice(String appId, String noti) {
        ContentValues v = new ContentValues();
        v.put("noti", noti);
        v.put("upd_time", System.currentTimeMillis());
        if (db.update("app_notice", v, "appid=?", new String[] { appId }) == 0) {
            v.put("appid", appId);
            db.insert("app_notice", null, v);
        }
        db.execSQL("update app_notice set num = num + 1 where appid=?", new Object[] { appId });
    }

    public void saveNotice(String appId, AppNotice notice) {
        ContentValues v = new ContentValues();
        v.put("data", toBytes(notice));
        v.put("upd_time", System.currentTimeMillis());
        if (db.update("app_notice", v, "appid=?", new String[] { appId }) == 0) {
            v.put("appid", appId);
            db.insert("app_notice", null, v);
        }
    }

    public HashMap<String, AppNotice> getNotices() {
        HashMap<String, AppNotice> map = new HashMap<String, AppNotice>();
        Cursor c = db.rawQuery("select appid, data from app_notice where data is not null", null);
        try {
            while (c.moveToNext()) {
                AppNotice n = (AppNotice) fromBytes(c.getBlob(1));
                if (n != null) map.put(c.getString(0), n);
            }
        } finally {
            c.close();
        }
        return map;
    }

    public AppNotice getLatestNotice() {
        Cursor c = db.rawQuery("select data from app_notice where data is not null order by upd_time desc limit 1", null);
        try {
            return c.moveToFirst() ? (AppNotice) fromBytes(c.getBlob(0)) : null;
        } finally {
            c.close();
        }
    }

    public void clearNotice(String appId) {
        db.delete("app_notice", "appid=?", new String[] { appId });
    }

    public void clearNotices() {
        db.delete("app_notice", null, null);
    }

    /** Empties the cache: the apps and their notices. */
    public void clearCache() {
        db.delete("my_app", null, null);
        db.delete("app_notice", null, null);
    }

    private List<AppInfo> readApps(String sql, String[] args) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                AppInfo app = (AppInfo) fromBytes(c.getBlob(0));
                if (app != null) apps.add(app);
            }
        } finally {
            c.close();
        }
        return apps;
    }

    private static byte[] toBytes(Object o) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();
            return bos.toByteArray();
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return null;
        }
    }

    private static Object fromBytes(byte[] data) {
        if (data == null) return null;
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return null;
        }
    }
}
