package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Base of the JSON API clients: builds the request envelope, posts it and reads the reply
 * {status, desc, ...} into an ApiResult.
 */
public class ApiClient {
    private static final AtomicLong REQUEST_ID = new AtomicLong(System.currentTimeMillis());

    protected Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /** The request envelope; subclasses add their own fields. */
    public JSONObject buildRequest(String version, String type) {
        return buildDefaultRequest(version, type);
    }

    public JSONObject buildDefaultRequest(String version, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", nextRequestId());
            json.put("version", version);
            json.put("type", type);
            json.put("action", "request");
            json.put("appid", getAppId());
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json;
    }

    public String nextRequestId() {
        return String.valueOf(REQUEST_ID.incrementAndGet());
    }

    public String getAppId() {
        return AppConstants.APP_ID;
    }

    public String getClientVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** POSTs the JSON body to url; the reply body, or null when the call fails. */
    public String sendRequest(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) return null;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** status and desc from the reply; the value is the whole reply object. */
    public ApiResult parseResult(String response) {
        ApiResult result = new ApiResult();
        JSONObject json = JsonUtil.parseObject(response);
        if (json != null) {
            result.setStatus(json.optString("status", null));
            result.setDesc(json.optString("desc", ""));
            result.setValues(json);
        }
        return result;
    }
}
