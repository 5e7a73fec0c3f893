package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON helpers that answer null instead of throwing. */
public class JsonUtil {
    public static JSONObject parseObject(String text) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The object under key; an object given as JSON text is parsed too. */
    public static JSONObject getObject(JSONObject json, String key) {
        Object o = json.opt(key);
        return o instanceof String ? parseObject((String) o) : json.optJSONObject(key);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        Object o = json.opt(key);
        if (o instanceof String) {
            try {
                return new JSONArray((String) o);
            } catch (Exception e) {
                return null;
            }
        }
        return json.optJSONArray(key);
    }
}
