/*
 * Stores and reads per-item form values in the app_form_bg table of the encrypted database that
 * DatabaseHelper returns for one user id. Each row is addressed by appid, fncode and itemid and
 * carries content, attachment and a status. Writers add or remove rows by those keys or by status,
 * and readers build a HashMap keyed by itemid. Every method is synchronized on the DAO instance,
 * so calls through one instance run one at a time, while separate instances share no lock.
 * Failures are logged rather than thrown, so a caller cannot tell a failed call from a successful
 * one.
 */
package unnamed;

import android.database.Cursor;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class AppFormBgDao {

    /**
     * Opened once in the constructor and used by every method; no method here reopens it or checks
     * it for null.
     */
    private SQLiteDatabase db;

    /**
     * Binds this DAO to one user's database for its whole life; working against another user needs
     * a new instance.
     */
    public AppFormBgDao(String uid) {
        db = DatabaseHelper.getInstance().getDatabase(uid);
    }

    /**
     * Adds a row without first looking for one with the same keys, so what a repeat call does
     * depends on the table's definition. Throwable, not just Exception, is caught, so even an
     * Error ends as a log line and the caller returns normally.
     */
    public synchronized void insert(String appid, String fncode, String itemid, String itemvalue, String itemattach, int itemstatus) {
        try {
            db.execSQL(
                    "insert into app_form_bg (appid, fncode, itemid, content, attachment, status) " +
                            "values (?,?,?,?,?,?)",
                    new Object[]{appid, fncode, itemid, itemvalue, itemattach, itemstatus});
        } catch (Throwable e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage());
        }
    }

    public synchronized void insertDefault(String appid, String fncode, String itemid, String itemvalue, String itemattach) {
        // Status 1 is the value given to rows inserted without an explicit status. The call into
        // the synchronized insert is allowed because Java monitors are re-entrant on this lock.
        insert(appid, fncode, itemid, itemvalue, itemattach, 1);
    }

    public synchronized void deleteItem(String appid, String fncode, String itemid) {
        try {
            String[] args = {appid, fncode, itemid};
            // A delete that matches no row is not an error, and the count of deleted rows that
            // delete returns is dropped.
            db.delete("app_form_bg", "appid = ? and fncode = ? and itemid = ?", args);
        } catch (Throwable e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage());
        }
    }

    /**
     * Matches on the status column, with status passed as a string.
     */
    public synchronized void deleteByStatus(String appid, String fncode, String status) {
        try {
            String[] args = {appid, fncode, status};
            db.delete("app_form_bg", "appid = ? and fncode = ? and status = ?", args);
        } catch (Throwable e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage());
        }
    }

    public synchronized void clear(String appid, String fncode) {
        try {
            // Removes every item of one appid and fncode pair, whatever its status; rows of other
            // pairs stay.
            db.delete("app_form_bg", "appid = ? and fncode = ?", new String[]{appid, fncode});
        } catch (Throwable e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reads the whole table, across all appid and fncode pairs, into one map keyed by itemid
     * alone. When two pairs share an itemid, the row read later replaces the earlier one, so the
     * map can hold fewer entries than the table has rows.
     */
    public synchronized HashMap<String, AppFormBg> getAll() {
        HashMap<String, AppFormBg> result = null;
        Cursor cursor = null;
        try {
            // The map is created before the query, so an exception partway through the loop still
            // returns the rows read so far instead of null.
            result = new HashMap<>();
            cursor = db.rawQuery("select * from app_form_bg", null);
            // Null comes back only when rawQuery gives no cursor; an empty table yields an empty
            // map.
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppFormBg appFormBg = new AppFormBg();
                    // Each column is looked up by name on every row, so the column order of select
                    // * does not matter. All six values are read as strings, status included, even
                    // though insert writes status as an int.
                    appFormBg.appId = cursor.getString(cursor.getColumnIndex("appid"));
                    appFormBg.fnCode = cursor.getString(cursor.getColumnIndex("fncode"));
                    appFormBg.itemId = cursor.getString(cursor.getColumnIndex("itemid"));
                    appFormBg.content = cursor.getString(cursor.getColumnIndex("content"));
                    appFormBg.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    appFormBg.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(appFormBg.itemId, appFormBg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            // Closing in finally releases the cursor whether the loop completes or throws, and a
            // failure while closing is ignored so it cannot replace the result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Uses the same row-to-object mapping as getAll, limited to one appid and fncode pair bound as
     * parameters. Rows of that pair that share an itemid still collapse to the last one read.
     */
    public synchronized HashMap<String, AppFormBg> findByAppAndFn(String appid, String fncode) {
        Cursor cursor = null;
        HashMap<String, AppFormBg> result = null;
        try {
            result = new HashMap<>();
            cursor = db.rawQuery("select * from app_form_bg where appid = ? and fncode = ?", new String[]{appid, fncode});
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppFormBg appFormBg = new AppFormBg();
                    appFormBg.appId = cursor.getString(cursor.getColumnIndex("appid"));
                    appFormBg.fnCode = cursor.getString(cursor.getColumnIndex("fncode"));
                    appFormBg.itemId = cursor.getString(cursor.getColumnIndex("itemid"));
                    appFormBg.content = cursor.getString(cursor.getColumnIndex("content"));
                    appFormBg.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    appFormBg.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(appFormBg.itemId, appFormBg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Same as findByAppAndFn, with an extra match on the status column.
     */
    public synchronized HashMap<String, AppFormBg> findByAppFnStatus(String appid, String fncode, String status) {
        Cursor cursor = null;
        HashMap<String, AppFormBg> result = null;
        try {
            result = new HashMap<>();
            // A status that no row of the pair carries gives an empty map, not null.
            cursor = db.rawQuery("select * from app_form_bg where appid = ? and fncode = ? and status = ?", new String[]{appid, fncode, status});
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppFormBg appFormBg = new AppFormBg();
                    appFormBg.appId = cursor.getString(cursor.getColumnIndex("appid"));
                    appFormBg.fnCode = cursor.getString(cursor.getColumnIndex("fncode"));
                    appFormBg.itemId = cursor.getString(cursor.getColumnIndex("itemid"));
                    appFormBg.content = cursor.getString(cursor.getColumnIndex("content"));
                    appFormBg.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    appFormBg.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(appFormBg.itemId, appFormBg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }


    /**
     * Returns one page of a pair's rows using SQLite's LIMIT offset,count form: offset 20 and
     * pageSize 10 skip 20 matching rows and return at most the next 10. The two ints are appended
     * to the SQL rather than bound, and in SQLite a negative pageSize means no upper bound.
     * Because rows land in a HashMap keyed by itemid, the page's row order is not kept.
     */
    public synchronized HashMap<String, AppFormBg> findPage(String appid, String fncode, int offset, int pageSize) {
        Cursor cursor = null;
        HashMap<String, AppFormBg> result = null;
        try {
            result = new HashMap<>();
            String sql = "select * from app_form_bg where appid = ? and fncode = ?"
                    + " LIMIT " + offset + "," + pageSize;
            cursor = db.rawQuery(sql, new String[]{appid, fncode});
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppFormBg appFormBg = new AppFormBg();
                    appFormBg.appId = cursor.getString(cursor.getColumnIndex("appid"));
                    appFormBg.fnCode = cursor.getString(cursor.getColumnIndex("fncode"));
                    appFormBg.itemId = cursor.getString(cursor.getColumnIndex("itemid"));
                    appFormBg.content = cursor.getString(cursor.getColumnIndex("content"));
                    appFormBg.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    appFormBg.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(appFormBg.itemId, appFormBg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public synchronized HashMap<String, AppFormBg> findPageByStatus(String appid, String fncode, String status, int offset, int pageSize) {
        Cursor cursor = null;
        HashMap<String, AppFormBg> result = null;
        try {
            result = new HashMap<>();
            // Same paging as findPage, applied after the status filter.
            String sql = "select * from app_form_bg where appid = ? and fncode = ? and status = ?"
                    + " LIMIT " + offset + "," + pageSize;
            // Example: with 25 rows of status "0" for the pair, offset 20 and pageSize 10 return
            // the last 5 of them.
            cursor = db.rawQuery(sql, new String[]{appid, fncode, status});
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppFormBg appFormBg = new AppFormBg();
                    appFormBg.appId = cursor.getString(cursor.getColumnIndex("appid"));
                    appFormBg.fnCode = cursor.getString(cursor.getColumnIndex("fncode"));
                    appFormBg.itemId = cursor.getString(cursor.getColumnIndex("itemid"));
                    appFormBg.content = cursor.getString(cursor.getColumnIndex("content"));
                    appFormBg.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    appFormBg.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(appFormBg.itemId, appFormBg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

}
