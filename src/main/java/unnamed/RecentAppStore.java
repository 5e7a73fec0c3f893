package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** When each mini-app was last opened (appId -> ms), kept in the "recent_apps" preferences. */
public class RecentAppStore {
	private static RecentAppStore instance;
	private final SharedPreferences prefs;

	private RecentAppStore(Context context) {
		prefs = context.getSharedPreferences("recent_apps", Context.MODE_PRIVATE);
	}

	public static synchronized RecentAppStore getInstance(Context context) {
		if (instance == null) {
			instance = new RecentAppStore(context.getApplicationContext());
		}
		return instance;
	}

	public void record(AppInfo app, long time) {
		prefs.edit().putLong(app.appId, time).apply();
	}
}
