package unnamed;

import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/** Asks for the user's installed/bought apps to be synchronised (app-local broadcast ACTION). */
public class AppSyncHelper {
    public static final String ACTION = "com.ralreno.oncon.action.SYNC_APPS";

    public static void sync() {
        AppLifecycleManager.sendPackageBroadcast(MyApplication.getInstance(), new Intent(ACTION));
    }
}
