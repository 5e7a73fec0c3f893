package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Per-user settings kept on the app server. Each call answers {status, desc, value} with the
 * setting's value as a string; the settings calls answer status "1" on success.
 */
public class ServerConfig {
    public ServerConfig(Context context) {
    }

    private static ApiResult call(String type, String... kv) {
        JSONObject fields = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                fields.put(kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        JSONObject answer = ServiceClient.request(type, fields, 30000);
        ApiResult result = new ApiResult();
        if (answer == null) {
            result.setStatus("-1");
            return result;
        }
        result.setStatus(answer.optString("status", "-1"));
        result.setDesc(answer.optString("desc", ""));
        result.setValues(answer.isNull("value") ? null : answer.optString("value"));
        return result;
    }

    /** Whether the location-monitor row is offered to this user: value "1" yes, "0" no. */
    public ApiResult getAutoUpdateSetting(String userKey) {
        return call("get_loc_moniter_setting", "userkey", userKey);
    }

    /** The user's location-monitor switch: "1" on, "0"/"2" off. */
    public ApiResult getLocMoniterSwitch(String userKey) {
        return call("get_loc_moniter_switch", "userkey", userKey);
    }

    public ApiResult setLocMoniterSwitch(String userKey, String state) {
        return call("set_loc_moniter_switch", "userkey", userKey, "state", state);
    }

    /** Whether the contact is one of the user's top contacts: status "0", value "1" yes / "0" no. */
    public ApiResult queryTopContact(String mobile) {
        return call("query_top_contact", "username", AccountManager.getInstance().getAccount(), "mobile", mobile);
    }
}
