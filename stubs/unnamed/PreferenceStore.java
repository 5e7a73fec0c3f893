// Stand-in for the Alipay security SDK's preference helper (renamed PreferenceStore in the code): a SharedPreferences file per name.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceStore {
	public static String getString(Context ctx, String file, String key, String def) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void putAll(Context ctx, String file, Map<String, String> values) {
		SharedPreferences.Editor e = ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> v : values.entrySet()) {
			e.putString(v.getKey(), v.getValue());
		}
		e.commit();
	}
}
