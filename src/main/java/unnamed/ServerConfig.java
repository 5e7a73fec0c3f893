package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Per-user settings kept on the app server. Each call answers {status, desc, value} with the
 * setting's value as a string; the settings calls answer status "1" on success. The delivery-address
 * calls answer status "0" on success.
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
    public ApiResult getLocMoniterSetting(String userKey) {
        return call("get_loc_moniter_setting", "userkey", userKey);
    }

    /** The user's location-monitor switch: "1" on, "0"/"2" off. */
    public ApiResult getLocMoniterSwitch(String userKey) {
        return call("get_loc_moniter_switch", "userkey", userKey);
    }

    public ApiResult setLocMoniterSwitch(String userKey, String state) {
        return call("set_loc_moniter_switch", "userkey", userKey, "state", state);
    }

    /** The user's delivery addresses: status "0", value ArrayList&lt;AddressItem&gt;. */
    public ApiResult getAddressList() {
        JSONObject answer = ServiceClient.request("get_address_list", session(), 30000);
        ApiResult result = ServiceClient.toResult(answer);
        JSONArray list = answer == null ? null : answer.optJSONArray("list");
        ArrayList<AddressItem> items = new ArrayList<AddressItem>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject jo = list.optJSONObject(i);
            AddressItem item = new AddressItem();
            item.addressId = jo.optString("address_id");
            item.name = jo.optString("name");
            item.mobile = jo.optString("mobile");
            item.areaInfo = jo.optString("area_info");
            item.areaCode = jo.optString("area_code");
            item.detail = jo.optString("detail");
            items.add(item);
        }
        if (answer != null) {
            result.setValues(items);
        }
        return result;
    }

    public ApiResult deleteAddress(String addressId) {
        JSONObject fields = session();
        try {
            fields.put("address_id", addressId);
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return ServiceClient.toResult(ServiceClient.request("delete_address", fields, 30000));
    }

    /** Adds the address, or updates it when it has an addressId: status "0". */
    public ApiResult saveAddress(AddressItem item) {
        JSONObject fields = session();
        try {
            fields.put("address_id", StringUtils2.nullToEmpty(item.addressId)).put("name", item.name).put("mobile", item.mobile)
                    .put("area_info", item.areaInfo).put("area_code", item.areaCode).put("detail", item.detail);
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return ServiceClient.toResult(ServiceClient.request("save_address", fields, 30000));
    }

    private static JSONObject session() {
        JSONObject fields = new JSONObject();
        try {
            fields.put("userid", AccountManager.getInstance().getUserId()).put("token", AccountManager.getInstance().getSessionToken());
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return fields;
    }

    /** Whether the contact is one of the user's top contacts: status "0", value "1" yes / "0" no. */
    public ApiResult queryTopContact(String mobile) {
        return call("query_top_contact", "username", AccountManager.getInstance().getAccount(), "mobile", mobile);
    }
}
