package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads a contact's detail rows from the app server (get_contact_detail), off the caller's thread. */
public class ChatBubbleFactory {
    public interface DetailCallback {
        void onDetailLoaded(DetailInfo detailInfo);
    }

    private final ApiClient client;

    public ChatBubbleFactory(Context context) {
        client = new ApiClient(context);
    }

    /** The callback gets null when the server gives no detail. */
    public void loadDetail(final MemberInfo member, final DetailCallback callback) {
        new Thread() {
            public void run() {
                DetailInfo info = null;
                try {
                    JSONObject json = client.buildRequest("1.0", "get_contact_detail");
                    json.put("username", AccountManager.getInstance().getMobile());
                    json.put("mobile", member.mobile);
                    JSONObject answer = JsonUtil.parseObject(client.sendRequest(
                            ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, "get_contact_detail", "1.0"), json.toString()));
                    if (answer != null && "0".equals(answer.optString("status"))) {
                        info = new DetailInfo();
                        info.status = answer.optInt("detail_status", 1);
                        JSONArray items = answer.optJSONArray("items");
                        for (int i = 0; items != null && i < items.length(); i++) {
                            DetailItem item = new DetailItem();
                            item.name = items.getJSONObject(i).optString("name");
                            item.content = items.getJSONObject(i).optString("content");
                            info.items.add(item);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                callback.onDetailLoaded(info);
            }
        }.start();
    }
}
