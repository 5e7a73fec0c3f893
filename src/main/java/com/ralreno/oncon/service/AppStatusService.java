/*
 * Shows a short toast one second after each start if the app's own process is not in the
 * foreground, then stops itself. onStartCommand posts a delayed check on a Handler bound to the
 * calling thread's looper. That check asks isAppInForeground, which reads ActivityManager's
 * running processes, and if none matches, posts the toast onto the top activity's UI thread. The
 * static instance is set in onCreate and cleared in onDestroy, so isRunning reports whether a live
 * instance exists.
 */
package com.ralreno.oncon.service;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

public class AppStatusService extends BaseService {

    private ActivityManager activityManager;
    private static AppStatusService instance;
    private String packageName;

    public static boolean isRunning() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        instance = this;
        activityManager = (ActivityManager) MyApplication.getInstance().getSystemService(ACTIVITY_SERVICE);
        packageName = MyApplication.getInstance().getPackageName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAppInForeground()) {
                    MyApplication.getInstance().activityStack.getTopActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.anti_phishing_memo, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // stopSelf follows both branches, so each start keeps the service alive for about
                // one second.
                stopSelf();
            }
        }, 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * True only when a process listed with IMPORTANCE_FOREGROUND has a name exactly equal to the
     * package name. A null process list gives false.
     */
    private boolean isAppInForeground() {
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (null != processInfos) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (processInfo.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
