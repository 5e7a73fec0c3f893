/*
 * Runs one ScheduledScanningService scan on a background thread each time the service is created,
 * and holds a wake lock from onCreate until onDestroy. The thread calls stopSelf when
 * startScanning returns, and onDestroy then releases the lock and interrupts the thread. The work
 * starts only in onCreate, and onStart only calls super, so starts that arrive while an instance
 * is alive do not begin another scan.
 */
package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.ralreno.onloc.busi.ScheduledScanningService;

import unnamed.AppConstants;

/**
 * 定时扫描服务
 *
 */
public class ScheduledScanService extends Service {

	public static ScheduledScanService mDemoService;
	
	public LocationMan mLocationMan;
	
	private WakeLock wakeLock;
	
	private Thread scanThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();		
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScheduledScanService");
		// Acquired before the thread starts, so the scan runs with the lock held.
		wakeLock.acquire();
		try {
			scanThread = new Thread(new Runnable() {
				@Override
				public void run() {
					ScheduledScanningService.getInstance().startScanning();
					stopSelf();
				}
			});
			scanThread.start();
		} catch(Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(),e);
			// If the thread cannot be created, stopping lets onDestroy release the lock.
			stopSelf();
		}
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		
		try {
			if (scanThread != null) {
				scanThread.interrupt();
			}
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(),e);
		}
	}
	
	
}
