package unnamed;

import android.app.Activity;

/** Opens a Me-tab mini-app through MoreAppManager; a web app counts as loaded once its package is on disk. */
public class AppLauncher {
	private final MoreAppManager manager;

	public AppLauncher(Activity activity) {
		manager = new MoreAppManager(activity);
	}

	public boolean isLoaded(AppInfo app) {
		return manager.getPackageInfo(app) != null;
	}

	public void launch(AppInfo app, AppRequestParams params) {
		manager.open(app, params);
	}
}
