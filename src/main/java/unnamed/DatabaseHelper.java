package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Opens one database per user key (and a common one), creating the app's tables on first use. */
public class DatabaseHelper {
    private static final String COMMON = "common";
    private static final String[] USER_TABLES = {
            "create table if not exists mycoll (_id integer primary key autoincrement, onconid text, msg_from text, msg_type text, who text, groupname text, receivetime text, msg_texttitle text, msg_textdetail text, msg_imagethumbnail text, msg_image_path text, msg_image_file text, msg_loc_long text, msg_loc_lan text, msg_locinfo text, msg_voicedetail_path text, msg_voicetime text, msg_voicedetail_file text, msg_colltime text)",
            "create table if not exists member (_id integer primary key autoincrement, name text, sex text, position text, mobile text, office text, email text, fax text, empid text, enter_code text, enter_name text, deptid text, deptab text, deptname text, parentid text, deptseq text, enterid text, empseq text, op text, visible text, hide text default '0')",
            "create table if not exists department (_id integer primary key autoincrement, deptid text, deptname text, deptab text, enter_code text, parentid text, deptseq text, mem_num integer, hide text default '0')",
            "create table if not exists org (_id integer primary key autoincrement, enter_code text, enter_name text, real_name text, additional text, mem_num integer)",
            "create table if not exists myapp (_id integer primary key autoincrement, enter_code text, empid text)",
            "create table if not exists current (_id integer primary key autoincrement, enter_code text, empid text)",
            "create table if not exists attention (_id integer primary key autoincrement, enter_code text, empid text)",
            "create table if not exists recommend (_id integer primary key autoincrement, enter_code text, empid text)",
            "create table if not exists deproom_relation (_id integer primary key autoincrement, enter_code text, deptid text, parentid text, roomid text)",
            "create table if not exists nickname (_id integer primary key autoincrement, mobile text, name text, upd_time text)",
            "create table if not exists msgmorefunc (_id integer primary key autoincrement, appid text, app_name text, app_type text, platform text, install_url text, load_url text, transact_key text, app_logo text, packagename text, sort integer, biz_code text, app_version text, upd_time text)",
            "create table if not exists all_public_account (_id integer primary key autoincrement, pubaccount_id text, pubaccount_name text, pubaccount_desc text, is_auth text, is_attend text, upd_time text, category_id text)",
            "create table if not exists industry (_id integer primary key autoincrement, code text, name text, upd_time text)",
            "create table if not exists app_form_bg (_id integer primary key autoincrement, appid text, fncode text, itemid text, content text, attachment text, status text, itemstatus text)"};
    private static final String[] COMMON_TABLES = {
            "create table if not exists neturl (_id integer primary key autoincrement, urlname text, urlvalue text)"};
    private static DatabaseHelper instance;
    private final Map<String, SQLiteDatabase> open = new HashMap<String, SQLiteDatabase>();

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /** The database of one user (keyed by user id or name). */
    public SQLiteDatabase getDatabase(String key) {
        return open("user_" + key, USER_TABLES);
    }

    public SQLiteDatabase getCommonDatabase() {
        return open(COMMON, COMMON_TABLES);
    }

    private synchronized SQLiteDatabase open(String name, String[] tables) {
        SQLiteDatabase db = open.get(name);
        if (db == null || !db.isOpen()) {
            Context context = MyApplication.getInstance();
            File file = context.getDatabasePath(name + ".db");
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), "", null);
            for (String sql : tables) {
                db.execSQL(sql);
            }
            open.put(name, db);
        }
        return db;
    }

    /** Closes every open database (logout/exit); the next getDatabase opens it again. */
    public synchronized void cancel() {
        for (SQLiteDatabase db : open.values()) {
            db.close();
        }
        open.clear();
    }
}
