package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeRequest {
    protected Context context;
    protected static String smsTag = "GetCode";

    public SmsCodeRequest(Context context) {
        this.context = context;
    }

    // 请求获取短信验证码
    public String requestSmsCode(SmsRequest smsRequest) throws JSONException,
            PayException {
        // Uses PayConfig.serverUrl, not the stored pay URL, and appends smsRequest.toString()
        // directly to the path.
        JsonObjectRequest request = new JsonObjectRequest(1,
                PayConfig.serverUrl + "/core/pay/getSms.html"
                        + smsRequest.toString());
        Map<String, String> params = new HashMap<>();
        // Reuses the session cookie saved by UnifiedPayRequest.
        params.put("Cookie", PrefStore.getSessionId(context));
        request.setParams(params);
        RequestDispatcher<JSONObject> jsonClient = new RequestDispatcher<>();
        JSONObject object = jsonClient.dispatch(request, new HttpUrlStack());
        int errRomCode = object.getInt("errcode");

        // Any nonzero errcode throws; there is no separate code that returns a message.
        if (errRomCode != 0) {
            throw new PayException(object.getString("errmsg"));
        }
        return object.getString("params");
    }
}
