/*
 * Short-lived service that, on each start, checks whether the current time lies in the stored
 * LocationRule's daily window. When it does, it makes sure the location service is started and
 * asks OnLocService's client whether a fix is due before requesting one. Every start ends in
 * stopSelf from the finally block. The wake lock made in onCreate is acquired only around the
 * request and released in finally or onDestroy.
 */
package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import java.util.Calendar;

import unnamed.AppConstants;
import unnamed.AppLifecycleManager;

/**
 * 到达规则触发定时定位服务
 *
 */
public class ScheduledLocService extends Service {

	public static ScheduledLocService mDemoService;
	
	private static ScheduledLocService instance;
	
	private WakeLock wakeLock;
	
	private boolean isLocing = false;
	
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isInit() {
		return instance != null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();		
		instance = this;
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but acquired only when a request is made.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScheduledLocService"); 
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {	
			LocationRule rule = MyApplication.getInstance().preferences.getLocationRule();
			
			// Returning inside the try still runs finally, so the service still stops itself.
			if(rule == null){
				Log.d(AppConstants.LOG_TAG, "没有定位规则rule=null");
				return START_STICKY;
			}
			
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The "00" prefix and last-two-digit cut pad the fields: hour 9 and minute 5 give "09"
			// and "05", so time is "0905", which parses as 905.
			String hour = "00" + calendar.get(Calendar.HOUR_OF_DAY);
			String minute = "00" + calendar.get(Calendar.MINUTE);
			
			String time = hour.substring(hour.length() - 2, hour.length()) + minute.substring(minute.length() - 2, minute.length());
			
			String startTime = rule.getDayStartTime();
			String endTime = rule.getDayEndTime();
			
			if(startTime == null || startTime.length() == 0 || endTime == null || endTime.length() == 0) {
				Log.d(AppConstants.LOG_TAG, "没有定位规则无效");
				return START_STICKY;
			}
			
			// Example: start "0800" and end "1800" give 800 <= 905 < 1800, so a request is
			// considered. At 1800 the end is excluded.
			if(Integer.parseInt(startTime) <= Integer.parseInt(time) && Integer.parseInt(time) < Integer.parseInt(endTime)) {
				AppLifecycleManager.startOnLocService(MyApplication.getInstance());
				
				if (!isLocing) {
					isLocing = true;
					// OnLocService is reached through its static mDemoService. An exception on
					// this path is caught below, and the service still stops.
					if (OnLocService.mDemoService.mLocationMan.mLocaClient.checkRule()) {
						wakeLock.acquire();
						OnLocService.mDemoService.mLocationMan.requestLocation(false);
					}
				}
			} else {
				Log.d(AppConstants.LOG_TAG, "定位规则失效");
			}
			
			
		} catch(Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(),e);
		} finally {
			// Releasing and nulling the lock here means it is held only while requestLocation is
			// called.
			isLocing = false;
			try {
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			stopSelf();
		}
		
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		instance = null;
	}
	
}
