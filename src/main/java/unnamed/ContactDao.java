/*
 * Reads and writes a contact directory of organisations, departments and members kept in an
 * SQLCipher database. Instance methods query the database opened in the constructor and turn each
 * member row into an AppRequestParams, splitting the '|'-joined mobile column. Most queries skip
 * rows whose hide column is not '0'. Keyword search widens a department-name match to every
 * descendant department, then ORs those departments into member queries of at most 50 departments
 * each. syncContacts applies a change set keyed "1" to "9" in one transaction, then recomputes
 * member counts; the static helpers it uses take the database as an argument.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class ContactDao {

	/**
	 * Opened once in the constructor and shared by every instance method; the static methods
	 * ignore it and use the database they are passed.
	 */
	private SQLiteDatabase database;

	public ContactDao(String password) {
		// The password goes to DatabaseHelper's singleton, and every instance query below runs on
		// the database it returns.
		database = DatabaseHelper.getInstance().getDatabase(password);
	}

	/**
	 * Exact match on the stored mobile column, so a member whose column joins several numbers with
	 * '|' matches only when the whole joined string equals mobile. Returns null both when no row
	 * matches and on any error, never an empty list; only mobile, office, otherPhone and name are
	 * filled.
	 */
	public ArrayList<AppRequestParams> findMembersByMobile(String mobile) {
		Cursor cursor = null;
		ArrayList<AppRequestParams> result = null;
		try {
			cursor = database.rawQuery("select * from member where mobile=? and hide='0'", new String[] {
					mobile
			});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = new ArrayList<AppRequestParams>();
					do {
						AppRequestParams member = new AppRequestParams();
						// The column joins up to three numbers with '|'; for example "111|222"
						// gives mobile "111", office "222" and otherPhone null. The escape is
						// needed because split takes a regex, and a bare '|' would match the empty
						// string between every character.
						String[] mobiles = cursor.getString(cursor.getColumnIndex("mobile")).split("\\|");
						member.mobile = mobiles.length >= 1 ? mobiles[0] : null;
						member.office = mobiles.length >= 2 ? mobiles[1] : null;
						member.otherPhone = mobiles.length >= 3 ? mobiles[2] : null;
						member.name = cursor.getString(cursor.getColumnIndex("name"));
						result.add(member);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			// A NULL mobile column makes split throw, which lands here, and the whole result is
			// discarded as null.
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Same mapping as findMembersByMobile, but LIKE matches mobile as a substring, so a partial
	 * number finds every member whose joined mobile column contains it; null on no match or error.
	 */
	public ArrayList<AppRequestParams> searchMembersByMobileLike(String mobile) {
		Cursor cursor = null;
		ArrayList<AppRequestParams> result = null;
		try {
			// The wildcards wrap the argument unescaped, so a '%' or '_' inside mobile also acts
			// as a wildcard.
			cursor = database.rawQuery("select * from member where mobile like ? and hide='0'", new String[] {
					"%" + mobile + "%"
			});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = new ArrayList<AppRequestParams>();
					do {
						AppRequestParams member = new AppRequestParams();
						String[] mobiles = cursor.getString(cursor.getColumnIndex("mobile")).split("\\|");
						member.mobile = mobiles.length >= 1 ? mobiles[0] : null;
						member.office = mobiles.length >= 2 ? mobiles[1] : null;
						member.otherPhone = mobiles.length >= 3 ? mobiles[2] : null;
						member.name = cursor.getString(cursor.getColumnIndex("name"));
						result.add(member);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first member whose mobile column contains mobile, read in full by readMember, or
	 * null when none match or reading fails. rawQuery sits outside the try, so a query error
	 * propagates to the caller instead of being logged.
	 */
	public AppRequestParams findFirstMemberByMobileLike(String mobile) {
		AppRequestParams result = null;
		Cursor cursor = database.rawQuery("select * from member where mobile like ? and hide='0'", new String[] {
				"%" + mobile + "%"
		});
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// Returning from inside the try still runs the finally, so the cursor is
					// closed on this path too.
					return readMember(cursor);
				}
			} catch (Exception e) {
				Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			} finally {
				AppLifecycleManager.closeCursor(cursor);
			}
		}
		return result;
	}

	/**
	 * Collects every match with the full field set. Unlike the search methods above, it returns an
	 * empty list rather than null when nothing matches, and keeps the rows read before an error.
	 */
	public ArrayList<AppRequestParams> listMembersByMobileLike(String mobile) {
		Cursor cursor = database.rawQuery("select * from member where mobile like ? and hide='0'", new String[] {
				"%" + mobile + "%"
		});
		ArrayList<AppRequestParams> result = new ArrayList<AppRequestParams>();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result.add(readMember(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Matches members whose name, mobile or enterid contains keyword, or who belong to a
	 * department whose name contains keyword or to any descendant of such a department. Rows come
	 * in empseq order within each query, and the returned list is never null.
	 */
	public ArrayList<AppRequestParams> searchMembersByKeyword(String keyword) {
		ArrayList<DepartmentRecord> depts = findDepartmentTree(database, keyword);
		ArrayList<AppRequestParams> members = new ArrayList<AppRequestParams>();
		if (depts != null && depts.size() > 0) {
			// department conditions are queried in batches of 50
			if (depts.size() > 50) {
				// Ceiling division: 120 departments give 120/50 = 2, plus 1 for the remainder of
				// 20, so 3 batches. Each department adds two bound parameters.
				int dealCount = depts.size() / 50 + (depts.size() % 50 > 0 ? 1 : 0);
				int index = 0;
				// Every batch repeats the name, mobile and enterid conditions, so a member
				// matching those comes back from every batch; seen keeps only the first copy,
				// keyed by enterCode|empid.
				HashSet<String> seen = new HashSet<String>();
				for (int i = 0; i < dealCount; i++) {
					ArrayList<String> params = new ArrayList<String>();
					StringBuffer deptSql = new StringBuffer();
					for (int j = 0; j < 50; j++) {
						// The last batch stops early: with 120 departments, batch i=2 takes j <
						// 120 - 100 = 20, which is indexes 100 to 119.
						if (j < (depts.size() - i * 50)) {
							index = i * 50 + j;
							// Each department becomes one more OR term matching both deptid and
							// enter_code, the same pair the join and the tree walk use to identify
							// a department.
							deptSql.append(" or").append(" (m.").append("deptid").append(" = ? and m.")
									.append("enter_code").append(" = ?)");
							DepartmentRecord dept = depts.get(index);
							params.add(dept.deptid);
							params.add(dept.enterCode);
						} else {
							break;
						}
					}
					// Placeholders run name, mobile, the department pairs, then enterid, and
					// queryMembers binds values in exactly that order, so a new condition must be
					// added in both places together. ifnull(empseq, 1) sorts a missing sequence as
					// 1.
					String sql = new StringBuilder().append("select m.* ,d.").append("deptname")
							.append(" from member m left join department d on m.")
							.append("deptid").append(" = ").append("d.").append("deptid")
							.append(" and m.").append("enter_code").append(" = d.").append("enter_code")
							.append(" where ").append("m.").append("hide").append("='0'")
							.append(" and (m.").append("name").append(" like ? or m.")
							.append("mobile").append(" like ? ")
							.append(deptSql).append(" or m.").append("enterid").append(" like ?)")
							.append(" order by cast(ifnull(m.").append("empseq").append(", 1) as integer)").toString();
					for (AppRequestParams m : queryMembers(sql, keyword, params)) {
						if (seen.add(m.enterCode + "|" + m.empid)) {
							members.add(m);
						}
					}
				}
			} else {
				// With 50 or fewer departments, one query carries all the OR terms and its rows
				// are added without the seen check.
				ArrayList<String> params = new ArrayList<String>();
				StringBuffer deptSql = new StringBuffer();
				for (DepartmentRecord dept : depts) {
					deptSql.append(" or").append(" (m.").append("deptid").append(" = ? and m.")
							.append("enter_code").append(" = ?)");
					params.add(dept.deptid);
					params.add(dept.enterCode);
				}
				String sql = new StringBuilder().append("select m.* ,d.").append("deptname")
						.append(" from member m left join department d on m.")
						.append("deptid").append(" = ").append("d.").append("deptid")
						.append(" and m.").append("enter_code").append(" = d.").append("enter_code")
						.append(" where ").append("m.").append("hide").append("=")
						.append("'").append("0").append("'")
						.append(" and (m.").append("name").append(" like ? or m.")
						.append("mobile").append(" like ? ")
						.append(deptSql).append(" or m.").append("enterid").append(" like ?)")
						.append(" order by cast(ifnull(m.").append("empseq").append(", 1) as integer)").toString();
				members.addAll(queryMembers(sql, keyword, params));
			}
		} else {
			// No department name matched, so the department terms are dropped and only name,
			// mobile and enterid are tested.
			String sql = new StringBuilder().append("select m.* ,d.").append("deptname")
					.append(" from member m left join department d on m.")
					.append("deptid").append(" = ").append("d.").append("deptid")
					.append(" and m.").append("enter_code").append(" = d.").append("enter_code")
					.append(" where ").append("m.").append("hide").append("=")
					.append("'").append("0").append("'")
					.append(" and (m.").append("name").append(" like ? or m.")
					.append("mobile").append(" like ? ")
					.append(" or m.").append("enterid").append(" like ?)")
					.append(" order by cast(ifnull(m.").append("empseq").append(", 1) as integer)").toString();
			// The empty list leaves exactly three placeholders, matching the three keyword values
			// queryMembers always binds.
			members.addAll(queryMembers(sql, keyword, new ArrayList<String>()));
		}
		return members;
	}

	/**
	 * Binds keyword as a substring pattern to the name and mobile placeholders, then appends
	 * params, then adds the enterid pattern, and reads each row with readMember. Errors are logged
	 * and the rows read so far are returned; the list is never null.
	 */
	private ArrayList<AppRequestParams> queryMembers(String sql, String keyword, ArrayList<String> params) {
		ArrayList<String> val = new ArrayList<String>();
		val.add("%" + keyword + "%");
		val.add("%" + keyword + "%");
		val.addAll(params);
		val.add("%" + keyword + "%");
		String[] paramsString = new String[val.size()];
		val.toArray(paramsString);
		Cursor cursor = database.rawQuery(sql, paramsString);
		ArrayList<AppRequestParams> members = new ArrayList<AppRequestParams>();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					members.add(readMember(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return members;
	}

	/**
	 * Starts from departments whose name contains keyword and appends every descendant found in
	 * the unhidden department list. A department that is matched itself and also lies below
	 * another match is added more than once, which only repeats its OR term in the caller's query.
	 */
	private ArrayList<DepartmentRecord> findDepartmentTree(SQLiteDatabase sqd, String keyword) {
		ArrayList<DepartmentRecord> set = new ArrayList<DepartmentRecord>();
		ArrayList<DepartmentRecord> all1DepList = findDepartmentsByName(keyword);
		ArrayList<DepartmentRecord> depList = loadDepartments(sqd);
		if (all1DepList != null && all1DepList.size() > 0) {
			set.addAll(all1DepList);
			for (DepartmentRecord dto : all1DepList) {
				collectChildDepartments(dto, depList, set);
			}
		}
		return set;
	}

	/**
	 * Fills only deptid and enterCode, which is all the tree walk and the member query read.
	 * Hidden departments are not returned.
	 */
	private ArrayList<DepartmentRecord> findDepartmentsByName(String name) {
		ArrayList<DepartmentRecord> set = new ArrayList<DepartmentRecord>();
		Cursor cursor = database.rawQuery("select deptid,enter_code from department where deptname like ? and hide='0'",
				new String[] {
					"%" + name + "%"
				});
		if (cursor != null) {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					DepartmentRecord dept = new DepartmentRecord();
					dept.deptid = cursor.getString(0);
					dept.enterCode = cursor.getString(1);
					set.add(dept);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return set;
	}

	/**
	 * Linear scan: a child shares the parent's enterprise, and its parentid equals the parent's
	 * deptid. It runs once per visited department, so the walk grows with the square of the
	 * department count.
	 */
	private static List<DepartmentRecord> findChildDepartments(DepartmentRecord parent, List<DepartmentRecord> all) {
		List<DepartmentRecord> childs = new ArrayList<DepartmentRecord>();
		for (DepartmentRecord dto : all) {
			if (parent.enterCode.equals(dto.enterCode) && parent.deptid.equals(dto.parentid)) {
				childs.add(dto);
			}
		}
		return childs;
	}

	/**
	 * All direct children of a parent are appended before any grandchild, then each child's
	 * subtree is walked in turn.
	 */
	private static void collectChildDepartments(DepartmentRecord parent, List<DepartmentRecord> all,
			List<DepartmentRecord> collected) {
		List<DepartmentRecord> childs = findChildDepartments(parent, all);
		if (childs != null && childs.size() > 0) {
			collected.addAll(childs);
			for (DepartmentRecord child : childs) {
				collectChildDepartments(child, all, collected);
			}
		}
	}

	/**
	 * Maps each unhidden member's first mobile number to their name, in row order, skipping rows
	 * with an empty first number or name. A later row with the same number replaces the name but
	 * keeps the key's original position, since LinkedHashMap keeps insertion order on re-put.
	 * Returns null when there are no unhidden rows or on error.
	 */
	public LinkedHashMap<String, String> getNameMobileMap() {
		Cursor cursor = null;
		LinkedHashMap<String, String> result = null;
		try {
			cursor = database.rawQuery("select name,mobile from member where hide='0'", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = new LinkedHashMap<String, String>();
					do {
						String mobileString = cursor.getString(1);
						String[] mobiles = mobileString.split("\\|");
						String mobile = null;
						if (mobiles.length >= 1) {
							mobile = mobiles[0];
						}
						String name = cursor.getString(0);
						if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(name)) {
							result.put(mobile, name);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Same shape as getNameMobileMap but with the sex column as values. It returns an empty map,
	 * not null, when there are no rows; null still signals an error.
	 */
	public LinkedHashMap<String, String> getSexMobileMap() {
		Cursor cursor = null;
		LinkedHashMap<String, String> result = null;
		try {
			cursor = database.rawQuery("select sex,mobile from member where hide='0'", null);
			result = new LinkedHashMap<String, String>();
			if (cursor == null) {
				return result;
			}
			if (cursor.moveToFirst()) {
				do {
					String mobileString = cursor.getString(1);
					String[] mobiles = mobileString.split("\\|");
					String mobile = null;
					if (mobiles.length >= 1) {
						mobile = mobiles[0];
					}
					String sex = cursor.getString(0);
					if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(sex)) {
						result.put(mobile, sex);
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Members of one department in empseq order, joined to department to pick up its name. Returns
	 * null when the department has no unhidden members or on error.
	 */
	public ArrayList<AppRequestParams> findMembersByDepartment(String enterCode, String deptid) {
		Cursor cursor = null;
		ArrayList<AppRequestParams> result = null;
		try {
			cursor = database
					.rawQuery(
							"select m.* ,d.deptname from member m left join department d on m.deptid = d.deptid and m.enter_code = d.enter_code where m.enter_code=? and m.deptid=? and m.hide='0' order by cast(ifnull(m.empseq, 1) as integer)",
							new String[] {
									enterCode, deptid
							});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = new ArrayList<AppRequestParams>();
					do {
						AppRequestParams member = readMember(cursor);
						result.add(member);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * A company's unhidden departments in their deptseq order (deptid, deptname, parentid,
	 * mem_num as memNum).
	 */
	public ArrayList<DepartmentRecord> findDepartments(String enterCode) {
		ArrayList<DepartmentRecord> result = new ArrayList<DepartmentRecord>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(
					"select deptid, deptname, parentid, mem_num from department where enter_code=? and hide='0' order by cast(ifnull(deptseq, 1) as integer)",
					new String[] {
							enterCode
					});
			// moveToNext from the initial position visits every row, so no moveToFirst is needed.
			// On any error the departments read so far are returned.
			while (cursor.moveToNext()) {
				DepartmentRecord dept = new DepartmentRecord();
				dept.deptid = cursor.getString(0);
				dept.deptname = cursor.getString(1);
				dept.parentid = cursor.getString(2);
				dept.memNum = cursor.getLong(3);
				// enter_code is not selected, so it is copied from the argument.
				dept.enterCode = enterCode;
				result.add(dept);
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Reads member columns only, so deptname comes from the member row itself, not the department
	 * table. Members with a null or empty email are dropped, so the list is null when the
	 * department has no unhidden members or on error, but empty when members exist and none has an
	 * email.
	 */
	public ArrayList<AppRequestParams> findMembersWithEmailByDepartment(String enterCode, String deptid) {
		Cursor cursor = null;
		ArrayList<AppRequestParams> result = null;
		try {
			cursor = database.rawQuery(
					"select * from member where enter_code=? and deptid=? and hide='0' order by cast(ifnull(empseq, 1) as integer)",
					new String[] {
							enterCode, deptid
					});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = new ArrayList<AppRequestParams>();
					do {
						AppRequestParams member = readMember(cursor);
						if (!TextUtils.isEmpty(member.email)) {
							result.add(member);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first member of the enterprise whose mobile column contains mobile, or null when
	 * none matches, the database is null or the query fails. With several matches, the row is
	 * whichever SQLite returns first, since there is no order by.
	 */
	public AppRequestParams findMemberByEnterCodeAndMobile(String enterCode, String mobile) {
		AppRequestParams result = null;
		Cursor cursor = null;
		try {
			if (database != null) {
				cursor = database.rawQuery("select * from member where enter_code = ? and mobile like ?", new String[] {
						enterCode, "%" + mobile + "%"
				});
				if (cursor != null && cursor.moveToFirst()) {
					result = readMember(cursor);
				}
			}
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * The user's friends: the members named by the recommend and attention rows, in empseq order.
	 */
	public ArrayList<AppRequestParams> findFriends() {
		// The union inside exists makes a member appear once even when both a recommend row and an
		// attention row name them. The cursor is opened outside the try, so a query error
		// propagates.
		Cursor cursor = database.rawQuery("select * from member m where m.hide='0' and exists (select 1 from recommend r"
				+ " where r.enter_code = m.enter_code and r.empid = m.empid union select 1 from attention a"
				+ " where a.enter_code = m.enter_code and a.empid = m.empid) order by cast(ifnull(m.empseq, 1) as integer)", null);
		ArrayList<AppRequestParams> result = new ArrayList<AppRequestParams>();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result.add(readMember(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Removes every member row, hidden or not, outside any transaction; departments and
	 * organisations stay.
	 */
	public void clearMembers() {
		try {
			database.execSQL("delete from member");
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Each key picks one operation for the list it maps to: "1" insert, "2" update and "3" delete
	 * organisations (OrgRecord); "4" insert, "5" update and "6" delete departments
	 * (DepartmentRecord); "7" insert, "8" update and "9" delete members (AppRequestParams). Other
	 * keys are ignored. Everything runs in one transaction, so an exception rolls back all changes
	 * and returns false. static synchronized serialises calls across the class.
	 */
	public static synchronized boolean syncContacts(SQLiteDatabase database, Map<String, List<Object>> map,
			String taskType) {
		SQLiteStatement insertOrg = null;
		SQLiteStatement updateOrg = null;
		SQLiteStatement insertEnterpriseDept = null;
		SQLiteStatement insertPersonalDept = null;
		SQLiteStatement updateDept = null;
		SQLiteStatement insertMember = null;
		SQLiteStatement updateMember = null;
		try {
			Logger.info(AppConstants.LOG_TAG, "syn enter contact start");
			database.beginTransaction();
			// Keys are handled in the map's own iteration order, not numerically; a caller that
			// needs inserts before updates must pass a map that iterates in that order.
			Iterator<String> iterator = map.keySet().iterator();
			// Each statement is compiled once and rebound for every record in its list.
			insertOrg = database
					.compileStatement("insert into org(enter_code, enter_name, real_name, additional) values(?,?,?,?)");
			updateOrg = database
					.compileStatement("update org set enter_name=?, real_name=?, additional=? where enter_code = ?");
			insertEnterpriseDept = database
					.compileStatement("insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq) values (?,?,?,?,?,?)");
			insertPersonalDept = database
					.compileStatement("insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq, mem_num) values (?,?,?,?,?,?,?)");
			updateDept = database
					.compileStatement("update department set deptname = ?, deptab = ?, parentid = ?, deptseq = ? where deptid = ? and enter_code = ?");
			insertMember = database
					.compileStatement("insert into member (name, sex, position, mobile, office, email, fax, empid, enter_code, enter_name, deptid, deptab, deptname, parentid, deptseq, enterid, empseq, op, visible) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			updateMember = database
					.compileStatement("update member set name = ?, sex = ?, position = ?, mobile = ?, office = ?, email = ?, fax = ?, enter_name = ?, deptid = ?, deptab = ?, deptname = ?, parentid = ?, deptseq = ?, enterid = ?, empseq = ?, op = ?, visible = ? where empid = ? and enter_code = ?");
			while (iterator.hasNext()) {
				String key = iterator.next();
				if ("1".equals(key)) {
					List<Object> targetList = map.get(key);
					OrgRecord dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						// The cast expects the list under this key to hold OrgRecord objects; any
						// other type throws ClassCastException, which rolls the whole sync back.
						dto = (OrgRecord) targetList.get(k);
						insertOrg.bindString(1, dto.enterCode);
						insertOrg.bindString(2, dto.enterName);
						insertOrg.bindString(3, StringUtils2.nullToEmpty(dto.realName));
						insertOrg.bindString(4, StringUtils2.nullToEmpty(dto.additional));
						insertOrg.executeInsert();
					}
				} else if ("2".equals(key)) {
					List<Object> targetList = map.get(key);
					OrgRecord dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						dto = (OrgRecord) targetList.get(k);
						updateOrg.bindString(1, dto.enterName);
						updateOrg.bindString(2, StringUtils2.nullToEmpty(dto.realName));
						updateOrg.bindString(3, StringUtils2.nullToEmpty(dto.additional));
						updateOrg.bindString(4, dto.enterCode);
						updateOrg.executeUpdateDelete();
					}
				} else if ("3".equals(key)) {
					List<Object> targetList = map.get(key);
					OrgRecord dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						dto = (OrgRecord) targetList.get(k);
						// deleteEnterprise catches its own errors, so a failed delete is only
						// logged and does not roll back the sync.
						deleteEnterprise(database, dto.enterCode);
					}
				} else if ("4".equals(key)) {
					List<Object> targetList = map.get(key);
					DepartmentRecord dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						dto = (DepartmentRecord) targetList.get(k);
						// Task type "0" also stores the record's memNum in mem_num. Other types
						// use the statement without mem_num, and for those types
						// refreshMemberCounts later rebuilds the department tree.
						if ("0".equals(taskType)) {
							insertPersonalDept.bindString(1, dto.deptid);
							insertPersonalDept.bindString(2, dto.deptname);
							insertPersonalDept.bindString(3, dto.deptab);
							insertPersonalDept.bindString(4, dto.enterCode);
							insertPersonalDept.bindString(5, dto.parentid);
							insertPersonalDept.bindString(6, dto.deptseq);
							insertPersonalDept.bindLong(7, dto.memNum);
							insertPersonalDept.executeInsert();
						} else {
							insertEnterpriseDept.bindString(1, dto.deptid);
							insertEnterpriseDept.bindString(2, dto.deptname);
							insertEnterpriseDept.bindString(3, dto.deptab);
							insertEnterpriseDept.bindString(4, dto.enterCode);
							insertEnterpriseDept.bindString(5, dto.parentid);
							insertEnterpriseDept.bindString(6, dto.deptseq);
							insertEnterpriseDept.executeInsert();
						}
					}
				} else if ("5".equals(key)) {
					List<Object> targetList = map.get(key);
					DepartmentRecord dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						dto = (DepartmentRecord) targetList.get(k);
						updateDept.bindString(1, dto.deptname);
						updateDept.bindString(2, dto.deptab);
						updateDept.bindString(3, dto.parentid);
						updateDept.bindString(4, dto.deptseq);
						updateDept.bindString(5, dto.deptid);
						updateDept.bindString(6, dto.enterCode);
						updateDept.executeUpdateDelete();
					}
				} else if ("6".equals(key)) {
					List<Object> targetList = map.get(key);
					DepartmentRecord dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						dto = (DepartmentRecord) targetList.get(k);
						deleteDepartment(database, dto.enterCode, dto.deptid);
					}
				} else if ("7".equals(key)) {
					List<Object> targetList = map.get(key);
					AppRequestParams dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						dto = (AppRequestParams) targetList.get(k);
						// Bind positions follow insertMember's column list one to one, so adding a
						// column means shifting every later index.
						insertMember.bindString(1, dto.name);
						insertMember.bindString(2, dto.sex);
						insertMember.bindString(3, dto.position);
						insertMember.bindString(4, dto.mobile);
						insertMember.bindString(5, dto.office);
						insertMember.bindString(6, dto.email);
						insertMember.bindString(7, dto.fax);
						insertMember.bindString(8, dto.empid);
						insertMember.bindString(9, dto.enterCode);
						insertMember.bindString(10, dto.enterName);
						insertMember.bindString(11, dto.deptid);
						insertMember.bindString(12, dto.deptab);
						insertMember.bindString(13, dto.deptname);
						insertMember.bindString(14, dto.parentid);
						insertMember.bindString(15, dto.deptseq);
						insertMember.bindString(16, dto.enterid);
						insertMember.bindString(17, dto.empseq);
						insertMember.bindString(18, dto.op);
						insertMember.bindString(19, dto.visible);
						insertMember.executeInsert();
					}
				} else if ("8".equals(key)) {
					List<Object> targetList = map.get(key);
					AppRequestParams dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						dto = (AppRequestParams) targetList.get(k);
						// Positions 1 to 17 fill the set clause, and 18 and 19 fill the where
						// clause, so empid and enterCode identify the row and are never changed by
						// an update.
						updateMember.bindString(1, dto.name);
						updateMember.bindString(2, dto.sex);
						updateMember.bindString(3, dto.position);
						updateMember.bindString(4, dto.mobile);
						updateMember.bindString(5, dto.office);
						updateMember.bindString(6, dto.email);
						updateMember.bindString(7, dto.fax);
						updateMember.bindString(8, dto.enterName);
						updateMember.bindString(9, dto.deptid);
						updateMember.bindString(10, dto.deptab);
						updateMember.bindString(11, dto.deptname);
						updateMember.bindString(12, dto.parentid);
						updateMember.bindString(13, dto.deptseq);
						updateMember.bindString(14, dto.enterid);
						updateMember.bindString(15, dto.empseq);
						updateMember.bindString(16, dto.op);
						updateMember.bindString(17, dto.visible);
						updateMember.bindString(18, dto.empid);
						updateMember.bindString(19, dto.enterCode);
						updateMember.executeUpdateDelete();
					}
				} else if ("9".equals(key)) {
					List<Object> targetList = map.get(key);
					AppRequestParams dto = null;
					for (int k = 0; k < targetList.size(); k++) {
						dto = (AppRequestParams) targetList.get(k);
						// deleteMember logs and swallows its own errors, so a member that fails to
						// delete does not fail the sync.
						deleteMember(database, dto.enterCode, dto.empid);
					}
				}
			}
			// Runs before setTransactionSuccessful, so the recomputed counts commit or roll back
			// together with the data. Its own errors are swallowed and do not fail the sync.
			refreshMemberCounts(database, taskType);
			database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			return false;
		} finally {
			// Statements are closed before endTransaction, which commits only if
			// setTransactionSuccessful was reached and otherwise rolls back.
			Logger.info(AppConstants.LOG_TAG, "syn enter contact end");
			closeStatement(insertOrg);
			closeStatement(updateOrg);
			closeStatement(insertEnterpriseDept);
			closeStatement(insertPersonalDept);
			closeStatement(updateDept);
			closeStatement(insertMember);
			closeStatement(updateMember);
			database.endTransaction();
		}
	}

	/**
	 * A failing close is logged, so it does not stop the closes that follow it in syncContacts'
	 * finally.
	 */
	private static void closeStatement(SQLiteStatement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (Throwable e) {
				Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Empties seven tables inside one transaction: either all are cleared and true is returned, or
	 * an error rolls every delete back and false is returned. Errors from endTransaction are
	 * ignored, so the result stands.
	 */
	public synchronized boolean clearAllData() {
		boolean result = false;
		try {
			database.beginTransaction();
			database.execSQL("delete from myapp");
			database.execSQL("delete from current");
			database.execSQL("delete from attention");
			database.execSQL("delete from member");
			database.execSQL("delete from department");
			database.execSQL("delete from org");
			database.execSQL("delete from deproom_relation");
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			try {
				database.endTransaction();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Deletes an enterprise's rows from the dependent tables before the org row itself. Inside
	 * syncContacts' transaction, an error stops the remaining deletes but is only logged, so the
	 * deletes already done stay in the transaction.
	 */
	private static synchronized void deleteEnterprise(SQLiteDatabase database, String enterCode) {
		try {
			database.execSQL("delete from myapp where enter_code = ?", new Object[] {
				enterCode
			});
			database.execSQL("delete from current where enter_code = ?", new Object[] {
				enterCode
			});
			database.execSQL("delete from attention where enter_code = ?", new Object[] {
				enterCode
			});
			database.execSQL("delete from recommend where enter_code = ?", new Object[] {
				enterCode
			});
			database.execSQL("delete from member where enter_code = ?", new Object[] {
				enterCode
			});
			database.execSQL("delete from department where enter_code = ?", new Object[] {
				enterCode
			});
			database.execSQL("delete from org where enter_code = ?", new Object[] {
				enterCode
			});
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Deletes only the department row; its members and sub-departments are left in place.
	 */
	private static synchronized void deleteDepartment(SQLiteDatabase database, String enterCode, String deptid) {
		try {
			database.execSQL("delete from department where enter_code = ? and deptid = ?", new Object[] {
					enterCode, deptid
			});
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Removes a member from current, attention and recommend before the member table, keyed by
	 * enterprise plus empid. An error stops the remaining deletes and is only logged.
	 */
	private static synchronized void deleteMember(SQLiteDatabase database, String enterCode, String userId) {
		try {
			database.execSQL("delete from current where enter_code = ? and empid = ?", new Object[] {
					enterCode, userId
			});
			database.execSQL("delete from attention where enter_code = ? and empid = ?", new Object[] {
					enterCode, userId
			});
			database.execSQL("delete from recommend where enter_code = ? and empid = ?", new Object[] {
					enterCode, userId
			});
			database.execSQL("delete from member where enter_code = ? and empid = ?", new Object[] {
					enterCode, userId
			});
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Sets each organisation's mem_num to its count of member rows. For task types other than "0",
	 * it also loads every department with its direct member count, links each one under its parent
	 * within its enterprise, and passes each enterprise's tree to OrgRecord.attachDepartments.
	 * Errors are logged and swallowed.
	 */
	public static void refreshMemberCounts(SQLiteDatabase database, String taskType) {
		try {
			database.execSQL(
					"update org set mem_num = (select count(*) from member where member.enter_code = org.enter_code) where enter_code = (select enter_code from member where member.enter_code = org.enter_code)");
			if (!"0".equals(taskType)) {
				HashMap<String, HashMap<String, DepartmentRecord>> deptMap = loadDepartmentHierarchy(database);
				Iterator<String> iterator = deptMap.keySet().iterator();
				HashMap<String, OrgRecord> orgHashMap = new HashMap<String, OrgRecord>();
				while (iterator.hasNext()) {
					String enterCode = iterator.next();
					OrgRecord orgDTO = new OrgRecord();
					orgDTO.enterCode = enterCode;
					orgHashMap.put(enterCode, orgDTO);
					HashMap<String, DepartmentRecord> depMap = deptMap.get(enterCode);
					Iterator<String> iterator2 = depMap.keySet().iterator();
					while (iterator2.hasNext()) {
						String deptid = iterator2.next();
						DepartmentRecord depDTO = depMap.get(deptid);
						// A parentid of "0" marks a top-level department. A department whose
						// parent is not in its enterprise's map is attached nowhere and is left
						// out of the tree. Siblings are added in HashMap order, not deptseq order.
						if ("0".equals(depDTO.parentid)) {
							orgDTO.departments.add(depDTO);
						} else {
							DepartmentRecord departmentDTO = depMap.get(depDTO.parentid);
							if (departmentDTO != null) {
								departmentDTO.children.add(depDTO);
							}
						}
					}
					orgDTO.attachDepartments(database);
				}
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Loads every unhidden department with its tree fields for findDepartmentTree. Returns null on
	 * error and an empty list when there are no departments.
	 */
	private static ArrayList<DepartmentRecord> loadDepartments(SQLiteDatabase database) {
		Cursor deptCursor = null;
		ArrayList<DepartmentRecord> deptSet = new ArrayList<DepartmentRecord>();
		try {
			deptCursor = database
					.rawQuery(
							"select _id,deptid,deptname,deptab,enter_code,parentid,deptseq from department where hide='0'",
							null);
			if (deptCursor != null) {
				if (deptCursor.moveToFirst()) {
					DepartmentRecord dept = null;
					do {
						dept = new DepartmentRecord();
						dept.deptid = deptCursor.getString(1);
						dept.deptname = deptCursor.getString(2);
						dept.deptab = deptCursor.getString(3);
						dept.enterCode = deptCursor.getString(4);
						dept.parentid = deptCursor.getString(5);
						dept.deptseq = deptCursor.getString(6);
						deptSet.add(dept);
					} while (deptCursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			deptSet = null;
		} finally {
			if (deptCursor != null) {
				try {
					deptCursor.close();
				} catch (Throwable e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return deptSet;
	}

	/**
	 * Groups all member rows, hidden ones included, into enterprise, then deptid, then count.
	 * count(deptid) skips NULLs, so members with no deptid give a count of 0 under a null key.
	 */
	private static HashMap<String, HashMap<String, Integer>> countMembersByDepartment(SQLiteDatabase database) {
		Cursor cursor = null;
		HashMap<String, HashMap<String, Integer>> map = new HashMap<String, HashMap<String, Integer>>();
		try {
			cursor = database.rawQuery("select enter_code, deptid, count(deptid) from member group by enter_code, deptid", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String enterCode = cursor.getString(0);
					String deptid = cursor.getString(1);
					int memNum = cursor.getInt(2);
					HashMap<String, Integer> deptNum = map.get(enterCode);
					if (deptNum == null) {
						deptNum = new HashMap<String, Integer>();
						map.put(enterCode, deptNum);
					}
					deptNum.put(deptid, memNum);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		} finally {
			AppLifecycleManager.closeCursor(cursor);
		}
		return map;
	}

	/**
	 * Reads the full member record from the current row by column name, so it serves both select *
	 * and the joined m.*, d.deptname queries. A column absent from the result gives getColumnIndex
	 * -1, and the read then throws.
	 */
	private static AppRequestParams readMember(Cursor cursor) {
		AppRequestParams member = new AppRequestParams();
		// A NULL mobile column throws NullPointerException here; each caller catches and logs it.
		String[] mobiles = cursor.getString(cursor.getColumnIndex("mobile")).split("\\|");
		member.mobile = mobiles.length >= 1 ? mobiles[0] : null;
		member.office = mobiles.length >= 2 ? mobiles[1] : null;
		member.otherPhone = mobiles.length >= 3 ? mobiles[2] : null;
		member.name = cursor.getString(cursor.getColumnIndex("name"));
		member.sex = cursor.getString(cursor.getColumnIndex("sex"));
		member.position = cursor.getString(cursor.getColumnIndex("position"));
		member.email = cursor.getString(cursor.getColumnIndex("email"));
		member.fax = cursor.getString(cursor.getColumnIndex("fax"));
		member.empid = cursor.getString(cursor.getColumnIndex("empid"));
		member.enterCode = cursor.getString(cursor.getColumnIndex("enter_code"));
		member.enterName = cursor.getString(cursor.getColumnIndex("enter_name"));
		member.deptid = cursor.getString(cursor.getColumnIndex("deptid"));
		member.deptab = cursor.getString(cursor.getColumnIndex("deptab"));
		member.deptname = cursor.getString(cursor.getColumnIndex("deptname"));
		member.parentid = cursor.getString(cursor.getColumnIndex("parentid"));
		member.deptseq = cursor.getString(cursor.getColumnIndex("deptseq"));
		member.enterid = cursor.getString(cursor.getColumnIndex("enterid"));
		member.empseq = cursor.getString(cursor.getColumnIndex("empseq"));
		member.op = cursor.getString(cursor.getColumnIndex("op"));
		member.visible = cursor.getString(cursor.getColumnIndex("visible"));
		return member;
	}

	/**
	 * Loads every department, hidden or not, into enterprise, then deptid, then record, and
	 * attaches memberCount from countMembersByDepartment. Returns an empty map when the cursor is
	 * null and null on error.
	 */
	private static HashMap<String, HashMap<String, DepartmentRecord>> loadDepartmentHierarchy(SQLiteDatabase database) {
		Cursor cursor = null;
		HashMap<String, HashMap<String, DepartmentRecord>> set = null;
		try {
			set = new HashMap<String, HashMap<String, DepartmentRecord>>();
			HashMap<String, HashMap<String, Integer>> map = countMembersByDepartment(database);
			cursor = database
					.rawQuery(
							"select _id,deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num from department",
							null);
			if (cursor == null) {
				return set;
			}
			if (cursor.moveToFirst()) {
				DepartmentRecord dto = null;
				do {
					dto = new DepartmentRecord();
					dto.deptid = cursor.getString(1);
					dto.deptname = cursor.getString(2);
					dto.deptab = cursor.getString(3);
					dto.enterCode = cursor.getString(4);
					dto.parentid = cursor.getString(5);
					dto.deptseq = cursor.getString(6);
					// memNumText keeps the stored mem_num text, while memberCount is the current
					// count of the department's direct members; a department with no members keeps
					// memberCount's default.
					dto.memNumText = cursor.getString(7);
					HashMap<String, Integer> memDepCount = map.get(dto.enterCode);
					if (memDepCount != null) {
						Integer count = memDepCount.get(dto.deptid);
						if (count != null) {
							dto.memberCount = count;
						}
					}
					HashMap<String, DepartmentRecord> em = set.get(dto.enterCode);
					if (em == null) {
						em = new HashMap<String, DepartmentRecord>();
						set.put(dto.enterCode, em);
					}
					// A repeated deptid within one enterprise replaces the earlier record.
					em.put(dto.deptid, dto);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		}
		return set;
	}
}
