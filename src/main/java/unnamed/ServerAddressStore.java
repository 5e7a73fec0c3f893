package unnamed;

import android.content.Context;
import android.os.Handler;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches the server-address config (request "get_server_address": {status "0", addresses:{key:value}})
 * and keeps it (as JSON) in the app preferences' server config. A full request posts to the handler
 * 9 (ApiResult whose value is the HashMap), 10 (answered but empty) or 12 (failed); a refresh
 * (false) only saves and applies the new addresses.
 */
public class ServerAddressStore {
    /** Set by the caller when addresses are already saved. */
    public boolean hasSavedAddresses;
    private final Handler handler;

    public ServerAddressStore(Context context, Handler handler) {
        this.handler = handler;
    }

    public Map<String, String> getSavedAddresses() {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            String saved = MyApplication.getInstance().preferences.getServerConfig();
            JSONObject jo = new JSONObject(saved.length() == 0 ? "{}" : saved);
            for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, jo.optString(key));
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return map;
    }

    public void requestServerAddresses(final boolean full) {
        new Thread() {
            @Override
            public void run() {
                JSONObject answer = ServiceClient.request("get_server_address", null, 30000);
                JSONObject addresses = answer == null || !"0".equals(answer.optString("status")) ? null
                        : answer.optJSONObject("addresses");
                if (addresses == null) {
                    if (full) {
                        handler.sendEmptyMessage(12);
                    }
                    return;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                for (Iterator<String> it = addresses.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, addresses.optString(key));
                }
                MyApplication.getInstance().preferences.setServerConfig(addresses.toString());
                if (map.size() > 0) {
                    AppLifecycleManager.applyServerConfig(map);
                }
                if (full) {
                    if (map.size() > 0) {
                        ApiResult result = new ApiResult();
                        result.setStatus("0");
                        result.setValues(map);
                        handler.obtainMessage(9, result).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(10);
                    }
                }
            }
        }.start();
    }
}
