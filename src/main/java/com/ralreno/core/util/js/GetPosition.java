/*
 * Gets one location fix from the MapConfig provider and reports it to a PositionListener as a JSON
 * string. The constructor builds a provider callback (locListener) and a timeout thread, and
 * getCurrentPosition starts both. The callback and the timeout thread both post messages to
 * UIHandler on the main looper, which stops the provider and sends either status "1" with
 * coordinates, address and time, or {"status":"0"}. The latest fix is kept in mLocation so that
 * the timeout can still report it.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.MapConfig;
import unnamed.MapOverlay;
import unnamed.MapLatLng;

public class GetPosition {
	PositionListener mPositionListener;
	private UIHandler mUIHandler;
	
	private static final int MESSAGE_LOCATION_OVERTIME = 4;// 定位超时
	private static final int MESSAGE_LOCED = 6;// 定位成功
	Thread locationOvertimeThread;// 定位超时线程
	
	// 定位
	MapLatLng mLocation;//定位到的地址信息对象
	MapOverlay locListener;
	/**
	 * Used only on the Baidu path: the first qualifying fix is only logged and clears this flag,
	 * and fixes are delivered from later callbacks onward.
	 */
	boolean isFirstLoc = true;

	/**
	 * May be constructed on any thread (JSApi.deal runs on the JS bridge thread): UIHandler runs
	 * on the main thread.
	 */
	public GetPosition(Context context, PositionListener mPositionListener) {
		// The cell details are only logged and never reach the result. Any failure here, such as
		// no active network, is caught so that construction still goes on.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			String extraInfo=cm.getActiveNetworkInfo().getExtraInfo();
			if(!TextUtils.isEmpty(extraInfo) && extraInfo.trim().length()>0){
				Log.d(AppConstants.LOG_TAG, "extraInfo ======= " + extraInfo);
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if(tm.getCellLocation()!=null){
					// Extra info starting with "ct", in any case, is read as CDMA cell data, and
					// anything else is cast to GSM.
					if(extraInfo.toLowerCase().startsWith("ct")){
						CdmaCellLocation cellLocation = (CdmaCellLocation) tm.getCellLocation();
						int baseStationId = cellLocation.getBaseStationId();//基站编号
						int baseStationLatitude = cellLocation.getBaseStationLatitude();//基站纬度
						int baseStationLongitude = cellLocation.getBaseStationLongitude();//基站经度
						int networkId = cellLocation.getNetworkId();//网络号
						int systemId = cellLocation.getSystemId();//系统id
						Log.d(AppConstants.LOG_TAG, "baseStationId ======= " + baseStationId);
						Log.d(AppConstants.LOG_TAG, "baseStationLatitude ======= " + baseStationLatitude);
						Log.d(AppConstants.LOG_TAG, "baseStationLongitude ======= " + baseStationLongitude);
						Log.d(AppConstants.LOG_TAG, "networkId ======= " + networkId);
						Log.d(AppConstants.LOG_TAG, "systemId ======= " + systemId);
					}else{
						GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
						int cid = location.getCid();//基站编号
						int lac = location.getLac();//位置区域码
						int psc = location.getPsc();//小区分配主扰码
						Log.d(AppConstants.LOG_TAG, "基站编号 -- cid ======= " + cid);
						Log.d(AppConstants.LOG_TAG, "位置区域码 -- lac ======= " + lac);
						Log.d(AppConstants.LOG_TAG, "小区分配主扰码 -- psc ======= " + psc);
					}
				}
			}
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
		
		// Sleeps 30 s for Baidu or 60 s for Google, then posts the last stored fix if one arrived,
		// or else a timeout message. Other map types skip the wait. An interrupt during the sleep
		// ends the thread without posting, which is how MESSAGE_LOCED cancels it.
		locationOvertimeThread = new Thread(new Runnable() {
			public void run() {
				try {
					if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
						Thread.sleep(30*1000);
					}else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
						Thread.sleep(60*1000);
					}
					if(null !=mLocation){
						mUIHandler.obtainMessage(MESSAGE_LOCED,mLocation).sendToTarget();
					}else{
						mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
					}
				} catch (InterruptedException e) {
					Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
				}
			}
		});
		
		// 定位
		locListener = new MapOverlay() {
			@Override
			public void locFinish(MapLatLng location) {
				// Stored before dispatch so the timeout thread can fall back to it, for example to
				// the first Baidu fix, which is only logged.
				mLocation=location;
				// Google fixes are delivered at once. For Baidu, a first callback that is null or
				// neither GPS nor network leaves isFirstLoc true, so the next callback is tested
				// again in the same way.
				if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
					mUIHandler.obtainMessage(MESSAGE_LOCED,location).sendToTarget();
				}else if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
					if (isFirstLoc) {
						try {
							if (location != null && (MapConfig.isGpsLocation(location) || MapConfig.isNetworkLocation(location))) {
								Log.d(AppConstants.LOG_TAG, "第一次获取到的位置 纬度 ======= " + location.getLatitude());
								Log.d(AppConstants.LOG_TAG, "第一次获取到的位置 经度 ======= " + location.getLongitude());
								Log.d(AppConstants.LOG_TAG, "第一次获取到的位置 半径 ======= " + location.getRadius());
								Log.d(AppConstants.LOG_TAG, "第一次获取到的位置 时间 ======= " + location.getTime());
								isFirstLoc = false;
							}
						} catch (Exception e) {
							Log.e(AppConstants.LOG_TAG, e.getMessage());
						}
					} else {
						mUIHandler.obtainMessage(MESSAGE_LOCED,location).sendToTarget();
					}
				}
			}
		};
		
		// Assigned after locListener and the thread are built, but both read it only once they
		// run, which happens after getCurrentPosition.
		mUIHandler = new UIHandler(this);
		this.mPositionListener = mPositionListener;
	}

	/**
	 * 获取当前位置
	 */
	public void getCurrentPosition() {
		try {
			// Starts the provider with locListener and then the timeout clock. Any exception from
			// either call is swallowed, so the caller sees no error here.
			MapConfig.getInstance().start(null, locListener);
			locationOvertimeThread.start();
		} catch (Exception e) {
		}
	}
	
	private void stopLoc(){
		try {
			MapConfig.getInstance().stop(locListener);
		} catch (Exception e) {
		}
	}
	
	/**
	 * With a null listener, results are dropped silently.
	 */
	private void returnCurrentPosition(String position) {
		if (mPositionListener != null) {
			mPositionListener.getCurrentPosition(position);
		}
	}

	public interface PositionListener {
		void getCurrentPosition(String position);
	}
	
	static class UIHandler extends Handler {
		WeakReference<GetPosition> mObj;

		UIHandler(GetPosition position) {
			super(Looper.getMainLooper());
			mObj = new WeakReference<GetPosition>(position);
		}

		@Override
		public void handleMessage(Message msg) {
			GetPosition mRunTime = mObj.get();
			switch (msg.what) {
				// Timeout with no fix: the provider is stopped and status "0" is reported.
				case MESSAGE_LOCATION_OVERTIME:
					mRunTime.stopLoc();
					mRunTime.returnCurrentPosition("{\"status\":\"0\"}");
					break;
					
				case MESSAGE_LOCED:
					// Interrupting ends the timeout thread's sleep so it posts no second result.
					// Stopping the provider then ends further callbacks.
					mRunTime.locationOvertimeThread.interrupt();
					mRunTime.stopLoc();
					try {
						MapLatLng location = (MapLatLng)msg.obj;
						if (location == null) {
							mRunTime.returnCurrentPosition("{\"status\":\"0\"}");
						}else if (MapConfig.isGpsLocation(location) || MapConfig.isNetworkLocation(location)) {
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject();
								jsonObj.put("status", "1");
								jsonObj.put("latitude", location.latitude);
								jsonObj.put("lontitude", location.longitude);
								jsonObj.put("locAddrStr", location.getAddrStr());
								jsonObj.put("locTime", location.getTime());
								Log.d(AppConstants.LOG_TAG, "receive getRadius():" + location.getRadius() + ", receive getTime():" + location.getTime());// 获取经纬度半径、定位时间
								Log.d(AppConstants.LOG_TAG, "receive location:" + jsonObj.toString());
								mRunTime.returnCurrentPosition(jsonObj.toString());
							} catch (Exception e) {
								Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
							}
						}else{
							mRunTime.returnCurrentPosition("{\"status\":\"0\"}");
						}
					} catch (Exception e) {}
					break;
				default:
					break;
			}
		}
	}
}
