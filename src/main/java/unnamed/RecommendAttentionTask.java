package unnamed;

import com.ralreno.oncon.application.MyApplication;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refreshes the "recommended follows" (request "get_recommend_attention": {status "0",
 * list:[{enter_code, empid}]}) into table recommend and stamps the fetch time under the mobile number.
 */
public class RecommendAttentionTask {
    public void execute() {
        AccountManager account = AccountManager.getInstance();
        try {
            JSONObject answer = ServiceClient.request("get_recommend_attention",
                    new JSONObject().put("mobile", account.getMobile()), 30000);
            if (answer == null || !"0".equals(answer.optString("status"))) {
                return;
            }
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase(account.getUserId());
            db.execSQL("delete from recommend");
            JSONArray list = answer.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject jo = list.getJSONObject(i);
                db.execSQL("insert into recommend (enter_code, empid) values (?, ?)",
                        new Object[]{jo.optString("enter_code"), jo.optString("empid")});
            }
            MyApplication.getInstance().preferences.setValue(account.getMobile(), String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }
}
