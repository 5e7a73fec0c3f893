package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

/**
 * Unread pushed messages: each one sent is counted and shown as a notification; refresh() is
 * called when the user has seen them and clears both.
 */
public class StatisticsManager {
    private static final int NOTIFICATION_ID = 4446;
    private static final String CHANNEL_ID = "push";
    private static StatisticsManager instance;
    private int unreadCount;

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * Shows text under title (the app name when empty). Tapping opens target, or the launcher
     * screen when it is null. appId and extra say where the message comes from.
     */
    public synchronized void send(String text, String title, String appId, String extra, Intent target) {
        unreadCount++;
        Context context = MyApplication.getInstance();
        Intent open = target != null ? target
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(text)
                .setNumber(unreadCount)
                .setAutoCancel(true);
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    public synchronized void refresh() {
        unreadCount = 0;
        NotificationManager nm = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }
}
