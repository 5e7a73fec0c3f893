package unnamed;

import org.json.JSONObject;

/** Loads the signed-in user's profile (request "get_profile") and keeps the nickname in the session. */
public class ProfileLoader {
    public static void load() {
        load(true);
    }

    public static void load(boolean refresh) {
        final String userId = AccountManager.getInstance().getUserId();
        if (userId == null || userId.length() == 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject answer = ServiceClient.request("get_profile", new JSONObject().put("userid", userId), 30000);
                    if (answer != null && "0".equals(answer.optString("status")) && answer.has("nickname")) {
                        AccountManager.getInstance().setNickname(answer.optString("nickname"));
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
            }
        }.start();
    }
}
