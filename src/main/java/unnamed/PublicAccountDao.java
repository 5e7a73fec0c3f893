/*
 * Keeps one user's list of public accounts in the all_public_account table. It supports bulk and
 * single inserts, deletion by account id or by category, and an insert-or-update save. It also
 * reads all rows, one category, one account, or just the is_attend flag. Most writes run in their
 * own transaction and let exceptions reach the caller, unlike getIsAttend, which logs and returns
 * null. save relies on getIsAttend to choose between insert and update, and no method here is
 * synchronized.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class PublicAccountDao {

	private SQLiteDatabase db;

	public PublicAccountDao(String uid) {
		db = DatabaseHelper.getInstance().getDatabase(uid);
	}

	/**
	 * All rows go in one transaction: if any insert throws, endTransaction runs without the
	 * success mark, the whole batch is rolled back, and the exception propagates. An empty list
	 * commits nothing.
	 */
	public void insertAll(List<PublicAccount> paList) {
		try {
			db.beginTransaction();
			for (PublicAccount temp : paList) {
				db.execSQL(
						"insert into all_public_account (pubaccount_id, " +
								"pubaccount_name, pubaccount_desc, is_auth, " +
								"is_attend, upd_time, category_id) " +
						"values (?,?,?,?,?,?,?)",
						new Object[] { temp.id, temp.name, temp.desc, temp.isAuth, temp.isAttend, 
								temp.updTime, temp.categoryId });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void insert(PublicAccount pa) {
		try {
			db.beginTransaction();
			db.execSQL(
					"insert into all_public_account (pubaccount_id, " +
							"pubaccount_name, pubaccount_desc, is_auth, " +
							"is_attend, upd_time, category_id) " +
					"values (?,?,?,?,?,?,?)",
					new Object[] { pa.id, pa.name, pa.desc, pa.isAuth, pa.isAttend, pa.updTime, pa.categoryId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(PublicAccount pa) {
		try {
			db.beginTransaction();
			db.execSQL("delete from all_public_account where pubaccount_id = ?",
					new Object[] { pa.id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void deleteByCategory(String categoryId) {
		try {
			db.beginTransaction();
			db.execSQL("delete from all_public_account where category_id = ?",
					new Object[] { categoryId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void save(PublicAccount pa) {
		// Existence is judged through getIsAttend, which yields null both when no row has this id
		// and when the read fails. A failed read or a stored null is_attend therefore looks the
		// same as a missing row and leads to an insert.
		if(StringUtils2.isEmpty(getIsAttend(pa.id))) { // 数据不存在，直接插入
			insert(pa);
		} else { // 数据已存在，更新记录
			try {
				db.beginTransaction();
				// Every column except pubaccount_id is overwritten, so fields left null on pa are
				// written as null.
				db.execSQL("update all_public_account set pubaccount_name = ?, pubaccount_desc = ?," +
						" is_auth = ?, is_attend = ?, upd_time = ?, category_id = ?" +
						" where pubaccount_id = ?",
						new Object[] { pa.name, pa.desc, pa.isAuth, pa.isAttend, pa.updTime, pa.categoryId, pa.id });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 获取公众平台列表：从SQLite数据库读取
	 */
	public ArrayList<PublicAccount> getAll() {
		ArrayList<PublicAccount> paList = new ArrayList<PublicAccount>();
		// A missing database gives an empty list here, while getByCategory returns null in the
		// same case.
		if (db == null) {
			return paList;
		}
		Cursor cursor = db.rawQuery("select pubaccount_id, pubaccount_name," +
				" pubaccount_desc, is_auth, is_attend, upd_time, category_id" +
				" from all_public_account", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PublicAccount pa = new PublicAccount();
					// Columns are read by position, so the select list above must stay in the
					// order these indexes 0 to 6 expect.
					pa.id = cursor.getString(0);
					pa.name = cursor.getString(1);
					pa.desc = cursor.getString(2);
					pa.isAuth = cursor.getString(3);
					pa.isAttend = cursor.getString(4);
					pa.updTime = cursor.getString(5);
					pa.categoryId = cursor.getString(6);
					paList.add(pa);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return paList;
	}
	
	/**
	 * Returns null when no row matches, when the column itself is null, or when the query throws;
	 * a throw is logged, not passed on.
	 */
	public String getIsAttend(String paId) {
		String isAttend = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select is_attend from " +
					"all_public_account where pubaccount_id = ?", new String[]{paId});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					isAttend = cursor.getString(cursor
							.getColumnIndex("is_attend"));
				}
				cursor.close();
			}
			return isAttend;
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return null;
	}
	
	public PublicAccount findById(String paId) {
		PublicAccount pa = null;
		try {
			// The read runs inside a transaction that is always ended in finally; an exception
			// from the query still propagates after that.
			db.beginTransaction();
			Cursor cursor = db.rawQuery("select pubaccount_name," +
					" pubaccount_desc, is_auth, is_attend, upd_time, category_id" +
					" from all_public_account where pubaccount_id = ?", new String[] { paId });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					pa = new PublicAccount();
					pa.name = cursor.getString(cursor.getColumnIndex("pubaccount_name"));
					pa.desc = cursor.getString(cursor.getColumnIndex("pubaccount_desc"));
					pa.isAuth = cursor.getString(cursor.getColumnIndex("is_auth"));
					pa.isAttend = cursor.getString(cursor.getColumnIndex("is_attend"));
					pa.updTime = cursor.getString(cursor.getColumnIndex("upd_time"));
					pa.categoryId = cursor.getString(cursor.getColumnIndex("category_id"));
					// The id is copied from the argument because the query does not select
					// pubaccount_id.
					pa.id = paId;
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
			return pa;
		} finally {
			db.endTransaction();
		}
	}
	
	public ArrayList<PublicAccount> getByCategory(String categoryId) {
		ArrayList<PublicAccount> paList = new ArrayList<PublicAccount>();
		if (db == null) {
			return null;
		}
		Cursor cursor = db.rawQuery("select pubaccount_id, pubaccount_name," +
				" pubaccount_desc, is_auth, is_attend, upd_time, category_id" +
				" from all_public_account where category_id = ?", 
				new String[] { categoryId });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PublicAccount pa = new PublicAccount();
					pa.id = cursor.getString(0);
					pa.name = cursor.getString(1);
					pa.desc = cursor.getString(2);
					pa.isAuth = cursor.getString(3);
					pa.isAttend = cursor.getString(4);
					pa.updTime = cursor.getString(5);
					pa.categoryId = cursor.getString(6);
					paList.add(pa);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return paList;
	}

    /**
     * Removes every account in all categories outside any transaction, and unlike the other writes
     * does nothing when the database is null.
     */
    public void clear() {
        if (db != null) {
            db.delete("all_public_account", null, null);
        }
    }
}
