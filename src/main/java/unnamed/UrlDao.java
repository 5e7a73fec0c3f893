/*
 * Stores named URLs in the neturl table of the database returned by
 * DatabaseHelper.getCommonDatabase, not a per-user one, and reads them back as a name-to-value
 * map.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.sqlcipher.database.SQLiteDatabase;

public class UrlDao{
	
	private SQLiteDatabase db;
	
	public UrlDao(){
		db = DatabaseHelper.getInstance().getCommonDatabase();
	}
	
	public void saveUrls(Map<String,String> params) {
		// Inserts one row per map entry, with no transaction and without removing earlier rows, so
		// saving a name twice can leave two rows for it unless the table's constraints prevent
		// that.
		for (Iterator<Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			ContentValues values = new ContentValues();
			values.put("urlname", entry.getKey());
			values.put("urlvalue", entry.getValue());
			db.insert("neturl", null, values);
		}
	}
	
	public Map<String,String> getUrls() {
		Map<String,String> result = new HashMap<String,String>();
		Cursor cursor = null;
		try {
			String sql = "select * from neturl";
			cursor = db.rawQuery(sql, null);
			if(cursor == null)
				return null;
			// When several rows share a urlname, each later row overwrites the map value, so the
			// row SQLite returns last wins, as there is no ORDER BY. null comes back only when
			// there is no cursor, and a failed read returns the entries gathered so far.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result.put(cursor.getString(cursor.getColumnIndex("urlname")), 
							cursor.getString(cursor.getColumnIndex("urlvalue")));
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
}
