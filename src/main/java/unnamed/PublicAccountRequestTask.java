package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The public-account directory's requests, each on a worker thread with its ApiResult to the callback. */
public class PublicAccountRequestTask extends BaseServiceTask {
    private final ApiClient client;

    public PublicAccountRequestTask(Context context, MobileVerifyCallback callback) {
        super(context, callback);
        client = new ApiClient(context);
    }

    /** An industry's accounts (all for ""): value {industry:[{code,name}], data:[{pubaccount_id, ...}]}. */
    public void requestAccounts(final String industryCode, final String start, final String size, final String lang) {
        execute(new Task() {
            public ApiResult run() {
                return client.parseResult(post("query_public_accounts", "industry_code", industryCode, "start", start,
                        "size", size, "lang", lang));
            }
        });
    }

    /** The accounts whose name holds the keyword: value ArrayList<PublicAccount>. */
    public void requestSearch(final String keyword, final String start, final String size, final String lang) {
        execute(new Task() {
            public ApiResult run() {
                ApiResult result = client.parseResult(post("search_public_accounts", "keyword", keyword, "start", start,
                        "size", size, "lang", lang));
                ArrayList<PublicAccount> accounts = new ArrayList<PublicAccount>();
                JSONObject answer = result.getValue() instanceof JSONObject ? (JSONObject) result.getValue() : null;
                JSONArray data = answer == null ? null : answer.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject o = data.optJSONObject(i);
                    PublicAccount account = new PublicAccount();
                    account.id = o.optString("pubaccount_id");
                    account.name = o.optString("pubaccount_name");
                    account.categoryId = o.optString("industry_code");
                    account.desc = o.optString("pubaccount_desc");
                    account.isAuth = o.optString("is_auth");
                    account.isAttend = o.optString("is_attend");
                    accounts.add(account);
                }
                result.setValues(accounts);
                return result;
            }
        });
    }

    private String post(String action, String... kv) {
        JSONObject json = client.buildRequest("1.0", action);
        try {
            json.put("username", AccountManager.getInstance().getAccount());
            for (int i = 0; i + 1 < kv.length; i += 2) {
                json.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return client.sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, action, "1.0"), json.toString());
    }
}
