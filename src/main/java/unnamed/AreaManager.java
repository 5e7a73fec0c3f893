package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The area tree of the picker, read once from the asset areas.json: [{code, name, type, children: [...]}],
 * types "-1" region, "0" province, "1" city, "2" county.
 */
public class AreaManager {
    private static AreaManager instance;
    private JSONArray roots = new JSONArray();

    public static synchronized AreaManager getInstance(Context context) {
        if (instance == null) {
            instance = new AreaManager(context.getApplicationContext());
        }
        return instance;
    }

    private AreaManager(Context context) {
        try {
            InputStream in = context.getAssets().open("areas.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            roots = new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    public ArrayList<AreaItem> getRootAreas() {
        return items(roots);
    }

    /** The provinces of a region. */
    public ArrayList<AreaItem> getChildAreas(String code) {
        return children(roots, code);
    }

    /** The cities of a province. */
    public ArrayList<AreaItem> getCityAreas(String code) {
        return children(roots, code);
    }

    /** The counties of a city (empty for a county). */
    public ArrayList<AreaItem> getCountyAreas(String code) {
        return children(roots, code);
    }

    private static ArrayList<AreaItem> children(JSONArray level, String code) {
        for (int i = 0; level != null && i < level.length(); i++) {
            JSONObject jo = level.optJSONObject(i);
            if (jo.optString("code").equals(code)) {
                return items(jo.optJSONArray("children"));
            }
            ArrayList<AreaItem> found = children(jo.optJSONArray("children"), code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ArrayList<AreaItem> items(JSONArray level) {
        ArrayList<AreaItem> list = new ArrayList<AreaItem>();
        for (int i = 0; level != null && i < level.length(); i++) {
            JSONObject jo = level.optJSONObject(i);
            AreaItem item = new AreaItem();
            item.type = jo.optString("type");
            item.code = jo.optString("code");
            item.name = jo.optString("name");
            list.add(item);
        }
        return list;
    }
}
