package unnamed;


import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the enterprise address book (request "sync_contacts": {status "0", orgs, depts, members},
 * each a list of rows named like the table columns) and stores it with ContactDao.syncContacts.
 * State "0" is a full sync: the stored book is replaced, only once the new one is read and stored.
 */
public class SyncTaskRunner {
    public void start(final String state, final String userId) {
        new Thread() {
            @Override
            public void run() {
                sync(state, userId);
            }
        }.start();
    }

    /** Blocking; also used by SynService. */
    public static boolean sync(String state, String userId) {
        try {
            JSONObject fields = new JSONObject();
            fields.put("userid", userId).put("syncstate", state).put("token", AccountManager.getInstance().getSessionToken());
            JSONObject answer = ServiceClient.request("sync_contacts", fields, 60000);
            if (answer == null || !"0".equals(answer.optString("status"))) {
                return false;
            }
            Map<String, List<Object>> map = new LinkedHashMap<String, List<Object>>();
            List<Object> orgs = new ArrayList<Object>();
            JSONArray array = answer.optJSONArray("orgs");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                OrgRecord org = new OrgRecord();
                org.enterCode = jo.optString("enter_code");
                org.enterName = jo.optString("enter_name");
                org.realName = jo.optString("real_name");
                org.additional = jo.optString("additional");
                orgs.add(org);
            }
            map.put("1", orgs);
            List<Object> depts = new ArrayList<Object>();
            array = answer.optJSONArray("depts");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                DepartmentRecord dept = new DepartmentRecord();
                dept.deptid = jo.optString("deptid");
                dept.deptname = jo.optString("deptname");
                dept.deptab = jo.optString("deptab");
                dept.enterCode = jo.optString("enter_code");
                dept.parentid = jo.optString("parentid", "0");
                dept.deptseq = jo.optString("deptseq");
                dept.memNum = jo.optLong("mem_num");
                depts.add(dept);
            }
            map.put("4", depts);
            List<Object> members = new ArrayList<Object>();
            array = answer.optJSONArray("members");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                AppRequestParams m = new AppRequestParams();
                m.name = jo.optString("name");
                m.sex = jo.optString("sex");
                m.position = jo.optString("position");
                m.mobile = jo.optString("mobile");
                m.office = jo.optString("office");
                m.email = jo.optString("email");
                m.fax = jo.optString("fax");
                m.empid = jo.optString("empid");
                m.enterCode = jo.optString("enter_code");
                m.enterName = jo.optString("enter_name");
                m.deptid = jo.optString("deptid");
                m.deptab = jo.optString("deptab");
                m.deptname = jo.optString("deptname");
                m.parentid = jo.optString("parentid");
                m.deptseq = jo.optString("deptseq");
                m.enterid = jo.optString("enterid");
                m.empseq = jo.optString("empseq");
                m.op = jo.optString("op");
                m.visible = jo.optString("visible", "1");
                members.add(m);
            }
            map.put("7", members);
            // The full sync's clear and the store run in one transaction, so a failed store keeps the old book.
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase(userId);
            boolean ok;
            database.beginTransaction();
            try {
                if ("0".equals(state)) {
                    new ContactDao(userId).clearAllData();
                }
                ok = ContactDao.syncContacts(database, map, state);
                if (ok) {
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
            if (ok) {
                AccountManager.getInstance().setSyncStatus("1");
            }
            return ok;
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return false;
        }
    }
}
