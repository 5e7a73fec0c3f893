package unnamed;

import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/** Tells the app's screens (app-local broadcast ACTION) that their server data should be reloaded. */
public class AppRefreshHelper {
    public static final String ACTION = "com.ralreno.oncon.action.REFRESH_DATA";

    public static void refresh() {
        AppLifecycleManager.sendPackageBroadcast(MyApplication.getInstance(), new Intent(ACTION));
    }
}
