package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Account and verification calls to the app server: a JSON envelope {id, version, type, action, source}
 * POSTed to ApiEndpoints.buildUrl(baseUrl, type, version), answered {status, desc, ...}.
 */
public class ServiceClient {
    /** Protocol version of the account server. */
    public static String version = "1.0";
    private static final AtomicInteger ids = new AtomicInteger();

    public ServiceClient(Context context) {
    }

    /** Sends one request; null when the server cannot be reached or answers no JSON. */
    static JSONObject request(String type, JSONObject fields, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = fields != null ? fields : new JSONObject();
            body.put("id", "" + ids.incrementAndGet()).put("version", version)
                    .put("type", type).put("action", "request").put("source", ApiEndpoints.source);
            conn = (HttpURLConnection) new URL(ApiEndpoints.buildUrl(ApiEndpoints.baseUrl, type, version)).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, "request " + type + " failed: " + e.getMessage(), e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** {status, desc, value: the whole answer}; status "-1" when there is no answer. */
    static ApiResult toResult(JSONObject jo) {
        ApiResult result = new ApiResult();
        if (jo == null) {
            result.setStatus("-1");
            return result;
        }
        result.setStatus(jo.optString("status", "-1"));
        result.setDesc(jo.optString("desc", ""));
        result.setValues(jo);
        return result;
    }

    private static JSONObject fields(String... kv) {
        JSONObject jo = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                jo.put(kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return jo;
    }

    /** Checks an SMS code for a mobile: status "0"/"5" with the account's password. */
    public ApiResult checkVerifyCode(String mobile, String code) {
        return toResult(request("check_verify_code", fields("mobile", mobile, "code", code), 30000));
    }

    /** Asks the server to send an SMS code to the mobile (status "0" sent). */
    public ApiResult sendVerifyCode(String mobile) {
        return toResult(request("send_verify_code", fields("mobile", mobile), 30000));
    }

    public JSONObject createOrder(String v, String mobile, String money, int amount, String type) {
        return request("create_order", fields("ver", v, "mobile", mobile, "money", money, "amount", "" + amount, "paytype", type), 30000);
    }

    public JSONObject createOrderWithPassword(String v, String mobile, String password, String source, String money, int amount, String type) {
        return request("create_order", fields("ver", v, "mobile", mobile, "password", password, "order_source", source,
                "money", money, "amount", "" + amount, "paytype", type), 30000);
    }

    public ApiResult queryByMobile(String mobile) {
        return toResult(request("query_user_by_mobile", fields("mobile", mobile), 30000));
    }

    /** The status of the answer, or null. */
    public String checkValue(String v, String mobile) {
        return status(request("check_value", fields("ver", v, "mobile", mobile), 30000));
    }

    public String submitBalance(String v, String mobile, String balance, String type) {
        return status(request("submit_balance", fields("ver", v, "mobile", mobile, "balance", balance, "paytype", type), 30000));
    }

    public String checkBalance(String v, String mobile, String balance, String type) {
        return status(request("check_balance", fields("ver", v, "mobile", mobile, "balance", balance, "paytype", type), 30000));
    }

    private static String status(JSONObject jo) {
        return jo == null ? null : jo.optString("status", null);
    }
}
