package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Does the app centre's syncs that AppSyncHelper and AppRefreshHelper ask for, on a worker thread.
 * The app sync (AppSyncHelper.ACTION) stores the user's apps of the company the server answers,
 * with the company and the sync time, then broadcasts ONCON_MYAPP_CHANGEED (and
 * ONCON_MYENTER_CHANGEED when the company changed). The refresh (AppRefreshHelper.ACTION) syncs
 * the contacts when a screen asked for fresh ones and hands the user's company list to the
 * "LISTENER_SYNC_COMPANYLIST" listeners.
 */
public class AppSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        new Thread() {
            @Override
            public void run() {
                if (AppSyncHelper.ACTION.equals(intent.getAction())) {
                    syncApps();
                } else if (AppRefreshHelper.ACTION.equals(intent.getAction())) {
                    refresh();
                }
            }
        }.start();
    }

    private static void syncApps() {
        MyApplication app = MyApplication.getInstance();
        String userId = AccountManager.getInstance().getUserId();
        String oldCompany = app.preferences.getCompanyId();
        ApiResult result = new ApiEndpoints(app).fetchMyApps(userId, oldCompany);
        if ("0".equals(result.getStatus()) && result.getExtra() != null) {
            String[] company = (String[]) result.getExtra();
            List<AppInfo> apps = new ArrayList<AppInfo>();
            for (Object o : (List<?>) result.getValue()) {
                apps.add((AppInfo) o);
            }
            new AppDatabase(userId).saveApps(company[0], userId, apps);
            app.preferences.setCompany(company[0], company[1]);
            app.preferences.setLastSyncTime(company[0], new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (!company[0].equals(oldCompany)) {
                AppLifecycleManager.sendPackageBroadcast(app, new Intent("ONCON_MYENTER_CHANGEED"));
            }
        }
        AppLifecycleManager.sendPackageBroadcast(app, new Intent("ONCON_MYAPP_CHANGEED"));
    }

    private static void refresh() {
        MyApplication app = MyApplication.getInstance();
        if (AppLifecycleManager.needRefresh) {
            AppLifecycleManager.needRefresh = false;
            AppLifecycleManager.startSynService();
        }
        ApiResult result = new ApiEndpoints(app).fetchCompanies(AccountManager.getInstance().getUserId());
        List<NotiListener> listeners = app.getListeners("LISTENER_SYNC_COMPANYLIST");
        for (NotiListener listener : listeners) {
            listener.onServerResponse(result);
        }
    }
}
