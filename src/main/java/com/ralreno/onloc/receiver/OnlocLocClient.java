/*
 * Runs single location requests through MapConfig and turns each result into a LocationInfo that
 * is handed to every registered LocListener. onCreate must run first, because it creates the
 * listener map and fetches the shared LocDaemonThread. After that, setScanSpan with at least 1000
 * ms and then onStart start that thread and mark the client as running. requestLocation resets the
 * first-fix and retry flags and starts MapConfig with bdlocationListener, which skips the first
 * fix, restarts once on failure, notifies the listeners and stops MapConfig. checkRule compares
 * the last stored fix time with scanSpan to decide whether a new request is due.
 */
package com.ralreno.onloc.receiver;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.entry.LocationInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.AppConstants;
import unnamed.DateParser;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.MapConfig;
import unnamed.MapOverlay;
import unnamed.MapLatLng;

public class OnlocLocClient implements LocaClient {
	private Context mContext;
	private boolean isrunning = false;// 现在是否常规定位
	/**
	 * Milliseconds, since checkRule subtracts it from a millisecond difference. Values under 1000
	 * keep onStart from starting the daemon thread, and onStop puts it back to 100.
	 */
	private int scanSpan = 100;// 系统默认定位间隔
	
	private LocationManager locationManager;
	private Location location;
	private long locationTime;

	/**
	 * Null until onCreate runs, and the add and remove methods do nothing while it is null.
	 */
	private HashMap<String, LocListener> listeners = null;

	private LocDaemonThread locDaemonThread;
	/**
	 * Allows one restart after a failed fix. locFinish clears it when it restarts and sets it back
	 * after it reports the second failure.
	 */
	private boolean isRetry = true;
	
	/**
	 * The stored last-fix times must match this pattern, or the parse in checkRule throws and the
	 * check returns false.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The first callback after each requestLocation is only logged. The callback after it is the
	 * one reported to listeners.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	int count=0;
	/**
	 * The same instance is passed to MapConfig start and stop, both here and in onStop.
	 */
	private MapOverlay bdlocationListener = new MapOverlay() {

		@Override
		public void locFinish(MapLatLng location) {
					
			// Returns without notifying listeners and without stopping MapConfig.
			if (location == null) {
				Log.d(AppConstants.LOG_TAG, "定位失败原因location = null");
				return;
			}
			// MapConfig is not stopped on this path, so the next callback is handled by the code
			// below.
			if (isFirstLoc) {
				
				if (MapConfig.isGpsLocation(location) || MapConfig.isNetworkLocation(location)) {
					Log.d(AppConstants.LOG_TAG, "第一次获取到的位置 纬度 ======= " + location.getLatitude());
					Log.d(AppConstants.LOG_TAG, "第一次获取到的位置 经度 ======= " + location.getLongitude());
					Log.d(AppConstants.LOG_TAG, "第一次获取到的位置 半径 ======= " + location.getRadius());
					Log.d(AppConstants.LOG_TAG, "第一次获取到的位置 时间 ======= " + location.getTime());					
				} 
				
				isFirstLoc = false;
				return;
			}
			
			
			LocationInfo msg = new LocationInfo();
			if (MapConfig.isGpsLocation(location) || MapConfig.isNetworkLocation(location)) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\\");
				sb.append("error code : ");
				sb.append(location.getLocType());
				sb.append("\\");
				sb.append("latitude : ");
				sb.append(location.getLatitude());
				sb.append("\\");
				sb.append("lontitude : ");
				sb.append(location.getLongitude());
				sb.append("\\");
				sb.append("radius : ");
				sb.append(location.getRadius());
				if (MapConfig.isGpsLocation(location)) {
					sb.append("\\");
					sb.append("loctype : GPS");
				} else if (MapConfig.isNetworkLocation(location)) {
					sb.append("\\");
					sb.append("addr : ");
					sb.append(location.getAddrStr());
					sb.append("\\");
					sb.append("loctype : NetWork");
				}

				Log.d(AppConstants.LOG_TAG, "sb.toString()=" + sb.toString());

				msg.setLatitude(location.latitude + "");
				msg.setLongitude(location.longitude + "");
				msg.setAccuracy(location.getRadius() + "");
				// Only codes 61 and 161 set a type. Any other successful code leaves the type
				// unset.
				Log.d(AppConstants.LOG_TAG, "location.getLocType()=" + location.getLocType());
				// Only codes 61 and 161 set a type. Any other successful code leaves the type
				// unset.
				if(location.getLocType()==61){
					msg.setType("GPS");
				} else if(location.getLocType()==161){
					msg.setType("LBS");
				} 			
				// Status "0" marks success, and the failure path below uses "-3".
				msg.setLocationStatus("0");
				msg.setLocationStatusErrorDesc("");// 定位成功原因描述
			}else{				
				Log.d(AppConstants.LOG_TAG, "定位失败原因="+location.getLocType());
				
				// On the first failure, MapConfig is stopped and started again. isFirstLoc is
				// already false, so the restarted request's first callback is processed rather
				// than skipped, and listeners hear nothing this time.
				if(isRetry){
					isRetry = false;
					Log.d(AppConstants.LOG_TAG, "进入定位重试!");
					MapConfig.getInstance().stop(this);
					InitOptionAndStartLocation(false,2);
					return;
				} else {
					// On the second failure in a row, the flag returns to true so the next request
					// again gets one retry. Listeners get "0" coordinates, status "-3" and the
					// text from getLocTypeInfo.
					isRetry = true;
					msg.setLatitude("0");
					msg.setLongitude("0");
					msg.setType("LBS");
	
					msg.setLocationStatus("-3");
					msg.setLocationStatusErrorDesc("定位失败，原因："
							+ getLocTypeInfo(location.getLocType()));// 定位失败原因描述
				}
			}
			msg.setSubmitTime(location.getTime());
			// Every listener receives the same LocationInfo instance.
			Iterator<String> it = listeners.keySet().iterator();
			Log.d(AppConstants.LOG_TAG, "listeners.size()=" + listeners.size());
			while (it.hasNext()) {
				Log.d(AppConstants.LOG_TAG, "百度定位回调接口==" + listeners);
				listeners.get(it.next()).onReceiveLocation(msg);//返回定位地址
			}
			 
				// Reached after listeners are notified, whether the fix succeeded or failed a
				// second time.
				MapConfig.getInstance().stop(this);//关闭 百度地图定位 的回调
				Log.d(AppConstants.LOG_TAG, "定时定位结束，关闭定位模块");			
		}
	};

	public OnlocLocClient(Context mContext) {
		this.mContext = mContext;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {		
		// Calling onCreate again replaces the map and drops any listeners added before.
		listeners = new HashMap<String, LocListener>();
		
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		if (locDaemonThread == null){
			locDaemonThread = LocDaemonThread.getInstance();
		}
		else
			Log.d(AppConstants.LOG_TAG, "线程已开启");
	}

	@Override
	public void onStart() {		
		// The default of 100 fails this test, so setScanSpan(1000 or more) must come first.
		// Otherwise isrunning stays false and checkRule never returns true.
		if (scanSpan >= 1000) {
			Log.d(AppConstants.LOG_TAG, "scanSpan=" + scanSpan);
			locDaemonThread.startThread(scanSpan);
			isrunning = true;
		}
	}

	@Override
	public boolean checkRule() {
		boolean result = false;	
		try {
			// The stored time from MapConfig takes precedence; the GPS time is read only when that
			// one is empty.
			String bdTime = MyApplication.getInstance().preferences.getBdLocTime();			
			String gpsTime = "";
			if (StringUtils2.isEmpty(bdTime)) {					
				gpsTime = MyApplication.getInstance().preferences.getGpsLocTime();
			}
			String time = "";
			if (StringUtils2.isEmpty(gpsTime)) {
				time = bdTime;
			} else {
				time = gpsTime;
			}
			// If both stored times are empty, the parse throws and the catch leaves the result
			// false.
			Date d = sdf.parse(time);	
			long diff=System.currentTimeMillis()-d.getTime();
			// 上次定位距今未超过规则间隔，则本次无需定位
			boolean flag = false;
			// Example: with scanSpan 300000, a fix 200000 ms old gives 200000 < 270000, so flag is
			// true and no request is made. A fix 280000 ms old makes a request due.
			if(!StringUtils2.isEmpty(bdTime) && diff<scanSpan-30000L){
				flag = true;
			}
			
			Log.d(AppConstants.LOG_TAG, "定位条件："+flag+" 当前:"+DateParser.getCurrentTime()+"上一次:"+DateParser.formatTime(d.getTime())+" 规则："+scanSpan +"  偏差条件："+(scanSpan-30000L)+" 差："+diff);

			if(!flag && isrunning){
				result = true;
			}
		} catch (Exception e) {
			Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}
		return result;
	}

	@Override
	public void onStop() {
		// Because scanSpan returns to 100, starting again after onStop requires another
		// setScanSpan.
		MapConfig.getInstance().stop(bdlocationListener);
		Log.d(AppConstants.LOG_TAG, "停止定位模块");		
		if (locDaemonThread != null)
			locDaemonThread.stopThread();
		if (listeners != null)
			listeners.clear();
		isrunning = false;
		scanSpan = 100;
	}
	
	@Override
	public boolean requestLocation(boolean flag) {
		boolean isok = true;
		try { 
			// Both flags are reset so this request skips its first callback and gets one retry.
			isFirstLoc = true;//设置为第一次定位
			isRetry = true;
			MyApplication.getInstance().preferences.getGpsLocTime();			
			InitOptionAndStartLocation(MyApplication.getInstance().locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),1);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG,e.getMessage(),e);
			isok = false;
		}
		return isok;
	}

	/**
	 * 开始定位
	 */
	private void InitOptionAndStartLocation(boolean openGPS,int sort) {
		// Results arrive later in bdlocationListener.locFinish.
		MapConfig.getInstance().start(null,bdlocationListener);
	}

	@Override
	public int getScanSpan() {
		return scanSpan;
	}
	
	@Override
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;			
		// When the client is not running, the new span is only stored. When it is running, a span
		// under 1000 calls onStop, which sets scanSpan back to 100; otherwise the daemon thread
		// restarts with the new span.
		if (isrunning) {
			if(scanSpan < 1000) {
				onStop();
			} else {// 重启定位守护线程
				locDaemonThread.startThread(scanSpan);
			}
		}
	}

	@Override
	public void addLocListener(LocListener locationListener, String key) {
		if(listeners!=null){
			// A second add under the same key is ignored, so the first listener registered for a
			// key is kept.
			if(listeners.get(key)==null)
				listeners.put(key, locationListener);			
		}			
	}

	@Override
	public void removeLocListener(String key) {
		if(listeners!=null)
			listeners.remove(key);			
	}

	@Override
	public void removeAllLocListener() {
		if(listeners!=null)
			listeners.clear();
	}

	@Override
	public boolean isStart() {
		return isrunning;
	}	

	/**
	 *  返回定位类型/错误码 描述
	 */
	public String getLocTypeInfo(int locTypeCode){
		String locTypeInfo = "";
		// The exact codes are tested before the 501–700 range. So 502 gets its own text, 503 falls
		// into the general KEY failure text, and any code matched by no test gets the
		// unknown-error text.
		if(locTypeCode == 61) {
			locTypeInfo = "GPS定位结果";
		} else if (locTypeCode == 62){
			locTypeInfo = "扫描整合定位依据失败，此时定位结果无效";
		} else if(locTypeCode == 63) {
			locTypeInfo = "网络异常，定位无效";
		} else if(locTypeCode == 65) {
			locTypeInfo = "定位缓存的结果";
		} else if(locTypeCode == 66) {
			locTypeInfo = "离线定位结果";
		} else if(locTypeCode == 67) {
			locTypeInfo = "离线定位失败";
		} else if(locTypeCode == 68) {
			locTypeInfo = "网络连接失败时，本地离线定位时对应的返回结果";
		} else if(locTypeCode == 161){
			locTypeInfo = "网络定位结果";
		} else if(locTypeCode >= 162 && locTypeCode <= 167){
			locTypeInfo = "服务端定位失败";
		} else if(locTypeCode == 502){
			locTypeInfo = "KEY参数错误";
		} else if(locTypeCode == 505){
			locTypeInfo = "KEY不存在或者非法";
		} else if(locTypeCode == 601){
			locTypeInfo = "KEY服务被开发者禁用";
		} else if(locTypeCode == 602){
			locTypeInfo = "KEY Mcode不匹配";
		} else if(locTypeCode >= 501 && locTypeCode <= 700){
			locTypeInfo = "KEY验证失败";
		} else {
			locTypeInfo = "未知错误";			
		}		
		return locTypeInfo;
	}		
	
}
