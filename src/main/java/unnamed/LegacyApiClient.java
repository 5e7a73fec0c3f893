package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Client of the version 1.0 interfaces: flat requests {id, action, source, version, type, ...}
 * whose replies carry response.result (the status) and response.object (the value).
 */
public class LegacyApiClient extends ApiClient {

    /** The caller's hook; the requests here are synchronous and need no callback method. */
    public interface RequestCallback {
    }

    protected RequestCallback callback;
    private volatile boolean cancelled;

    public LegacyApiClient(Context context, RequestCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** Later replies are dropped (the result comes back without status). */
    public void cancel() {
        cancelled = true;
    }

    protected JSONObject newRequest(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", nextRequestId());
            json.put("action", "request");
            json.put("source", "android");
            json.put("version", "1.0");
            json.put("type", type);
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json;
    }

    protected ApiResult request(JSONObject json) {
        ApiResult result = new ApiResult();
        String msg = sendRequest(ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, json.optString("type"), "1.0"), json.toString());
        JSONObject reply = JsonUtil.parseObject(msg);
        if (cancelled || reply == null) return result;
        JSONObject response = JsonUtil.getObject(reply, "response");
        if (response == null) return result;
        result.setStatus(response.optString("result", null));
        Object value = response.opt("object");
        if (value != null && value != JSONObject.NULL && !TextUtils.isEmpty(value.toString())) {
            result.setValues(value);
        }
        return result;
    }
}
