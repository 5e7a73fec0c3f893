/*
 * Reads organisation records from the org table and counts their members in the member table of
 * the user's SQLCipher database. getAllOrgs and getOrgByCode build OrgRecord objects and fill
 * memberCount by calling countMembers once per org row, so loading N orgs runs N+1 queries. Their
 * cursors are closed through AppLifecycleManager.closeCursor in finally blocks. countMembers
 * closes its own cursor and does not catch exceptions, so callers outside a try see them.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 通讯录操作类
 */
public class OrgDao {

	private SQLiteDatabase db;

	public OrgDao(String userCode) {
		db = DatabaseHelper.getInstance().getDatabase(userCode);
	}

	/**
	 * 获取所有组织机构信息
	 */
	public ArrayList<OrgRecord> getAllOrgs() {
		// null only when rawQuery yields no cursor; an empty table gives an empty list, and a
		// failure partway returns the orgs read so far.
		ArrayList<OrgRecord> orgs = null;
		Cursor cursor = null;
		try {
			orgs = new ArrayList<OrgRecord>();
			cursor = db.rawQuery("select * from org", null);
			if (cursor == null) {
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					OrgRecord org = new OrgRecord();
					org.id = cursor.getLong(cursor.getColumnIndex("_id"));
					org.enterCode = cursor.getString(cursor
							.getColumnIndex("enter_code"));
					org.enterName = cursor.getString(cursor
							.getColumnIndex("enter_name"));
					org.name = org.enterName;
					org.realName = cursor.getString(cursor
							.getColumnIndex("real_name"));
					org.additional = cursor.getString(cursor
							.getColumnIndex("additional"));
					// Passing only the org code takes the exact-match branch of countMembers; an
					// org row with an empty enter_code falls through to counting every member.
					org.memberCount = String.valueOf(countMembers(org.enterCode, null));
					orgs.add(org);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return orgs;
	}

	/**
	 * 查询成员数量
	 * @param orgId 机构编码(enter_code)
	 * @param enterCode 部门id(dptmt_id)
	 * @return 成员数量
	 */
	public int countMembers(String orgId, String enterCode) {
		int result = 0;
		Cursor cursor = null;
		// With both codes non-empty, it counts members of that department whose enter_code
		// contains orgId anywhere, so orgId "A1" also matches "A10". With only orgId it needs an
		// exact enter_code match. When neither is set (null or empty both count as absent), it
		// counts all members.
		if (null != enterCode && enterCode.length() > 0 && null != orgId
				&& orgId.length() > 0) {
			cursor = db.rawQuery(
							"select count(*) from member where dptmt_id=? and enter_code like ?",
							new String[] { enterCode, "%" + orgId + "%" });
		} else if (null != orgId && orgId.length() > 0) {
			cursor = db.rawQuery(
					"select count(*) from member where enter_code=?",
							new String[] { orgId });
		} else {
			cursor = db.rawQuery("select count(*) from member", null);
		}

		// result stays 0 when no cursor comes back or it has no row.
		if (cursor != null && cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 根据部门编码查询部门名称
	 * @param enterCode 部门编码
	 * @return 部门名称
	 */
	public String getOrgNameByCode(String enterCode) {
		// Returns the enter_name of the first row with this code, or "" when none matches or the
		// query fails.
		String orgName = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from org where enter_code = ?",
					new String[] { enterCode });
			if (cursor == null) {
				return orgName;
			}
			if (cursor != null && cursor.moveToFirst()) {
				orgName = cursor.getString(cursor.getColumnIndex("enter_name"));
			}
		} catch (Exception ex) {
			Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return orgName;
	}

	/**
	 * 根据部门编码查询
	 * @param enterCode 部门编码
	 * @return 部门对象
	 */
	public OrgRecord getOrgByCode(String enterCode) {
		OrgRecord org = null;
		Cursor cursor = null;
		try {
			// Only rows whose additional is null or equals OrgRecord.DEFAULT_ADDITIONAL qualify;
			// the constant is written into the SQL text, while enterCode is bound as a parameter.
			String sql = "select * from org where (additional is null or additional = '"
					+ OrgRecord.DEFAULT_ADDITIONAL + "') and enter_code = ?";
			cursor = db.rawQuery(
					sql, new String[] { enterCode });
			if (cursor == null) {
				return org;
			}
			if (cursor != null && cursor.moveToFirst()) {
				// A new OrgRecord is built for each matching row, so with several matches the last
				// one is returned; null means no match, no cursor or a failed query.
				do {
					org = new OrgRecord();
					org.id = cursor.getLong(cursor.getColumnIndex("_id"));
					org.enterCode = cursor.getString(cursor
							.getColumnIndex("enter_code"));
					org.enterName = cursor.getString(cursor
							.getColumnIndex("enter_name"));
					org.realName = cursor.getString(cursor
							.getColumnIndex("real_name"));
					org.additional = cursor.getString(cursor
							.getColumnIndex("additional"));
					org.memberCount = String.valueOf(countMembers(org.enterCode, null));
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return org;
	}

	/**
	 * 清空机构信息
	 */
	public void clearOrgs() {
		// Only the org table is emptied; member rows, which countMembers reads, stay.
		String sql = "delete from org";
		db.execSQL(sql);
	}

}
