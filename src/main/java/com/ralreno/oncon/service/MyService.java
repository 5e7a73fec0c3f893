/*
 * Keeps a heartbeat going for the long connection. onCreate registers AlarmReceiver for
 * heartbeatAction on the application context, builds the matching broadcast PendingIntent, sets
 * the first alarm and also passes the service to ServiceScheduler. Each alarm and each
 * onStartCommand send a heartbeat only when a session token exists and the network is connected.
 * The receiver then sets the next one-shot alarm, so the chain runs until onDestroy unregisters
 * the receiver and cancels the alarm.
 */
package com.ralreno.oncon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AccountManager;
import unnamed.ChatDataCleaner;
import unnamed.ConnectionManager2;
import unnamed.ServiceScheduler;
import unnamed.WakeLockUtils;

public class MyService extends BaseService {
    private AlarmManager alarmManager;

    private AlarmReceiver alarmReceiver = null;
    private PendingIntent alarmIntent = null;

    // 默认心跳时间间隔
    private static int heartbeatIntervalMinutes = 300;
    // 默认心跳时间间隔 单位：毫秒
    public static int intervalMillis = heartbeatIntervalMinutes * 1000;
    private static String heartbeatAction = "ACTION_MYIM";
    private static MyService instance;

    public static boolean isRunning() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        instance = this;
        alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarmReceiver = new AlarmReceiver();
        MyApplication.getInstance().registerReceiver(alarmReceiver, new IntentFilter(heartbeatAction));
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for this action
        // every time, so the cancel calls in scheduleAlarm and onDestroy match the pending alarm.
        // The same action string feeds the receiver's filter, so the broadcast reaches
        // AlarmReceiver.
        alarmIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, new Intent(heartbeatAction), PendingIntent.FLAG_UPDATE_CURRENT);
        // 定个心跳闹钟
        scheduleAlarm();
        ServiceScheduler.schedule(this, MyService.class, heartbeatIntervalMinutes);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!TextUtils.isEmpty(AccountManager.getInstance().getSessionToken()) && NetworkStatusCheck.isNetworkConnected(this)) {
            ChatDataCleaner.getInstance();
            ConnectionManager2.getInstance();
            //发送心跳包保持长连接
            ChatDataCleaner.getInstance().getClient().wakeupHeartBeat(ChatDataCleaner.getInstance().getHeartBeatData());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().unregisterReceiver(alarmReceiver);
        alarmManager.cancel(alarmIntent);
        instance = null;
    }

    private void scheduleAlarm() {
        // Cancelling first leaves at most one heartbeat alarm pending. From M,
        // setExactAndAllowWhileIdle lets the alarm fire during Doze; from KITKAT, setExact is
        // needed because set became inexact there.
        alarmManager.cancel(alarmIntent);
        // intervalMillis is 300 * 1000 = 300000 ms, or five minutes. It is public and not final,
        // and each call reads it afresh.
        long triggerAtTime = System.currentTimeMillis() + intervalMillis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
        }
    }

    class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The wake lock keeps the CPU running until release, which comes after the heartbeat
            // and after the next alarm is set.
            PowerManager.WakeLock wakeLock = WakeLockUtils.newWakeLock(context);
            // 获取唤醒锁防止用户停止心跳包
            wakeLock.acquire();
            if (!TextUtils.isEmpty(AccountManager.getInstance().getSessionToken()) && NetworkStatusCheck.isNetworkConnected(context)) {
                ChatDataCleaner.getInstance();
                ConnectionManager2.getInstance();
                // 发送心跳包
                ChatDataCleaner.getInstance().getClient().wakeupHeartBeat(ChatDataCleaner.getInstance().getHeartBeatData());
            }
            // The next alarm is set whether or not a heartbeat was sent, so a moment with no token
            // or no network does not end the alarm chain.
            scheduleAlarm();
            wakeLock.release();
        }
    }
}
