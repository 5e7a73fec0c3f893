package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether a mobile belongs to a user of the app. getRegStatus answers from the cache at once and,
 * for a mobile not known yet, asks the server (query_reg_status) and reports the answer to the
 * listener.
 */
public class RegStatusManager {
    public static final String REGISTERED = "1";
    public static final String UNREGISTERED = "0";

    public interface RegStatusListener {
        void onRegStatusChanged(String mobile, String status);

        void onRegStatusList(List<String[]> list);
    }

    private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();
    private final ApiClient client;
    private final String account;
    private RegStatusListener listener;

    public RegStatusManager(Context context, String account) {
        this.client = new ApiClient(context);
        this.account = account;
    }

    public void setListener(RegStatusListener listener) {
        this.listener = listener;
    }

    public String getRegStatus(final String mobile) {
        String status = mobile == null ? null : cache.get(account + "|" + mobile);
        if (status == null && mobile != null) {
            new Thread() {
                public void run() {
                    query(mobile);
                }
            }.start();
        }
        return status == null ? UNREGISTERED : status;
    }

    /** Asks the server now, on the caller's thread, and reports the answer to the listener. */
    public void query(String mobile) {
        try {
            JSONObject json = client.buildRequest("1.0", "query_reg_status");
            json.put("mobiles", new JSONArray().put(mobile));
            JSONObject answer = JsonUtil.parseObject(client.sendRequest(
                    ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "query_reg_status", "1.0"), json.toString()));
            JSONArray list = answer == null ? null : answer.optJSONArray("list");
            List<String[]> statuses = new ArrayList<String[]>();
            for (int i = 0; list != null && i < list.length(); i++) {
                String m = list.getJSONObject(i).optString("mobile");
                String s = REGISTERED.equals(list.getJSONObject(i).optString("status")) ? REGISTERED : UNREGISTERED;
                cache.put(account + "|" + m, s);
                statuses.add(new String[] {m, s});
                if (listener != null) {
                    listener.onRegStatusChanged(m, s);
                }
            }
            if (listener != null && list != null) {
                listener.onRegStatusList(statuses);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }
}
