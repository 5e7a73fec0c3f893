/*
 * Stores a nickname and its update time keyed by mobile number in the nickname table. saveNickname
 * reads through getNicknameInfo to choose between insert and update. Both methods catch any
 * Throwable and log only its message.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 
 * @ClassName: NicknameDao
 * @Description: 用户昵称查询、保存类
 */
public class NicknameDao {

	private SQLiteDatabase db;

	public NicknameDao(String userName) {
		db = DatabaseHelper.getInstance().getDatabase(userName);
	}

	/**
	 * 获取昵称信息：昵称和昵称更新时间
	 * @param mobile 手机号
	 * @return 昵称信息
	 */
	public String[] getNicknameInfo(String mobile) {
		Cursor cursor = null;
		// Returned unchanged when db is null, no row matches or the read fails, so callers get
		// empty strings; null comes back only when rawQuery yields no cursor.
		String[] result = { "", "" };
		try {
			if (null != db) {
				cursor = db
						.rawQuery("select name, upd_time from nickname where mobile = ?",
										new String[] { mobile });
				if (cursor == null) {
					return null;
				}
				if (cursor != null && cursor.moveToFirst()) {
					// If several rows share the mobile, each overwrites the previous one, so the
					// last row read wins.
					do {
						result[0] = cursor.getString(cursor
								.getColumnIndex("name"));
						result[1] = cursor.getString(cursor
								.getColumnIndex("upd_time"));
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable ex) {
			Logger.error(AppConstants.LOG_TAG, ex.getMessage());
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
	 * 保存昵称信息
	 * @param mobile 手机号
	 * @param name 昵称
	 */
	public synchronized void saveNickname(String mobile, String name) {
		try {
			if (db != null) {
				// getNicknameInfo can return null, which makes the next line throw; the catch
				// below logs it and nothing is saved.
				String[] nicknameInfo = getNicknameInfo(mobile);
				// An empty stored name, including the case of no row at all, leads to an insert;
				// otherwise every row with this mobile gets the new name and time.
				if (StringUtils2.isEmpty(nicknameInfo[0])) {
					ContentValues values = new ContentValues();
					values.put("mobile", mobile);
					values.put("name", name);
					values.put("upd_time", DateParser.getCurrentTime("-", ":"));
					db.insert("nickname", null, values);
				} else {
					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("upd_time", DateParser.getCurrentTime("-", ":"));
					db.update("nickname", values, "mobile = ?",
							new String[] { mobile });
				}
			}
		} catch (Throwable ex) {
			Logger.error(AppConstants.LOG_TAG, ex.getMessage());
		}
	}
}
