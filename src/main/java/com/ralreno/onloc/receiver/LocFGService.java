package com.ralreno.onloc.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ralreno.oncon.R;

import unnamed.AppLifecycleManager;

/**
 * Foreground service that keeps locating alive: it shows an ongoing notification (its text can
 * be set by the location web app through startNotification) and arms the location alarm.
 */
public class LocFGService extends Service {
    /** The app id of the location web app. */
    public static final String WEBAPPID = "onloc";
    public static LocFGService instance;

    private static final int NOTIFICATION_ID = 4445;
    private static final String CHANNEL_ID = "onloc";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startForeground(NOTIFICATION_ID, build(getString(R.string.onloc_fg_running)));
        AppLifecycleManager.scheduleLocAlarm();
    }

    public void startNotification(String info) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, build(info));
    }

    private Notification build(String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.onloc_fg_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        instance = null;
    }
}
