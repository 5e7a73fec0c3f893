/*
 * Shows a location on a map and, in collect mode, saves it as a location message. onCreate reads
 * longitude, latitude and address from the intent extras, then waits for the map. Once onMapReady
 * fires, showLocation either draws the given point with an info popup or, when any of the three
 * values is empty, registers LocationCallback to get the device's own location. Both paths store
 * the point in myLocation, which the collect button turns into a message saved through
 * CollectionDao. When the COLL extra is present, a loading dialog opens at start and is closed by
 * message 301 on DismissHandler.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.map.CustomMapView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.UUID;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.CollectionDao;
import unnamed.MapConfig;
import unnamed.MapLatLng;
import unnamed.MapOverlay;
import unnamed.PoiInfo;
import unnamed.ProgressDialog2;
import unnamed.StringUtils2;

/**
 * 显示或者收藏定位位置
 * 
 */
public class LocationQueryActivity extends BaseActivity implements View.OnClickListener, CustomMapView.MapReadyListener  {
	
	/**
	 * Receives location results when no point was passed in; it is also handed to MapConfig.stop
	 * in onDestroy.
	 */
	LocationCallback locationListener;
	/**
	 * Stays true until the first location result arrives, so the info popup is attached once while
	 * later results only move the my-location marker.
	 */
	private boolean firstFix = true;
	/**
	 * All three default to empty, so showLocation falls back to a live location when any extra is
	 * missing.
	 */
	private String longitude = "", latitude = "", address = "";// 定位传过来的位置信息
	Button collButton = null;
	View popupView = null;
	/**
	 * Set by the COLL extra; it shows the collect button and makes every location result post
	 * message 301.
	 */
	private boolean fromColl = false;
	/**
	 * Point the collect button saves; null until a point is shown or a location arrives, and
	 * replaced by each later result.
	 */
	MapLatLng myLocation;
	/**
	 * Created only in collect mode, together with messageSender, so the save branch in onClick
	 * relies on COLL having been passed.
	 */
	private SIXmppMessage collMessage;
	// 消息的发送
	private CollectionDao messageSender;
	CustomMapView mapView;
	ProgressDialog2 loadingDialog;
	private DismissHandler handler = new DismissHandler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_query);

		// Extras are parsed before the map listener is set, so showLocation, run from onMapReady,
		// sees the parsed values.
		locationListener = new LocationCallback();
		collButton = (Button) findViewById(R.id.coll_loc);
		initExtras();
		mapView =(CustomMapView) findViewById(R.id.lq_mv);
		mapView.setOnMapReadyListener(this);
		if(fromColl){
			collButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void showLocation(){
		System.out.println("---------------------lon:"+longitude+";lat:"+latitude+";add:"+address);
		
		// Only a complete triple is drawn; for example, coordinates with an empty address still
		// fall through to a live location. Double.parseDouble throws on non-numeric text.
		if( !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(address)){
			MapLatLng location = new MapLatLng();
			location.setLongitude(Double.parseDouble(longitude));
			location.setLatitude(Double.parseDouble(latitude));
			location.setAddress(address);
			popupView = getLayoutInflater().inflate(R.layout.locpopup, null);
			TextView detailinfo = (TextView) popupView.findViewById(R.id.detailloc);
			detailinfo.setText(address);
			mapView.showInfoWindow(location, R.drawable.ic_loc1, popupView);
			myLocation = location;
			// No location result is awaited here, so the loading dialog is closed at once; the
			// handler does nothing when no dialog exists.
			handler.sendEmptyMessage(301);
		}else{
			// The overlay's locFinish supplies the position instead of the extras.
			mapView.addOverlay(locationListener);
		}
	}

	private void initExtras() {
		Bundle pushListenerExtras = getIntent().getExtras();
		if (pushListenerExtras != null) {
			if (pushListenerExtras.containsKey("LONGITUDE")) {
			    longitude = pushListenerExtras.getString("LONGITUDE");
			}
			if (pushListenerExtras.containsKey("LATITUDE")) {
			    latitude = pushListenerExtras.getString("LATITUDE");
			}
			if (pushListenerExtras.containsKey("ADDRESS")) {
			    address = pushListenerExtras.getString("ADDRESS");
			}
			// The loading dialog opened here is closed by message 301 after a fix arrives or the
			// given point is shown.
			if (pushListenerExtras.containsKey("COLL")) {
			    // Only the key's presence is checked, so any value under COLL, even an empty one,
			    // enables collect mode.
			    fromColl = true;
				collMessage  = new SIXmppMessage();
				messageSender = new CollectionDao(AccountManager.getInstance().getUserId());
				loadingDialog = new ProgressDialog2(this);
				loadingDialog.setLoadingText(getString(R.string.locing));
				loadingDialog.show();
			}
		}
	}
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		// The analytics session is paused here and resumed in onResume.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away so it is not left showing on a
		// destroyed activity.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		super.onDestroy();
		// Called unconditionally, even when the overlay was never added because the extras
		// supplied a point.
		MapConfig.getInstance().stop(locationListener);
		// mapView is set to null so a late locFinish, which checks for null, does nothing; any
		// error from the map's teardown is swallowed.
		try{
		   mapView.onDestroy();
		   mapView=null;
		}catch(Throwable e){
		    
		}
	}
	
	/**
	 * Overlay callback run for each location result: it updates the marker and myLocation, logs a
	 * diagnostic summary and, in collect mode, dismisses the loading dialog.
	 */
	class LocationCallback extends MapOverlay {

		@Override
		public void locFinish(MapLatLng location) {
			if (location != null && mapView != null) {
				myLocation = location;
				mapView.setMyLocation(location);
				if (firstFix ) {
				    firstFix = false;
					popupView = getLayoutInflater().inflate(R.layout.locpopup, null);
					TextView detailinfo = (TextView) popupView.findViewById(R.id.detailloc);
					detailinfo.setText(location.getAddrStr());
					// The popup always shows the address of the first result, not of later ones.
					mapView.attachInfoView(popupView,location);
				}

			    // Builds a multi-line log entry; the extra fields depend on which result kind
			    // MapConfig reports, tested in order, so the first matching branch wins.
			    StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (MapConfig.isGpsLocation(location)) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
					sb.append("\nheight : ");
					sb.append(location.getAltitude());
					sb.append("\ndirection : ");
					sb.append(location.getDirection());
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					sb.append("\ndescribe : ");
					sb.append("gps定位成功");
				} else if (MapConfig.isNetworkLocation(location)) {
					// 运营商信息
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					sb.append("\noperationers : ");
					sb.append(location.getOperators());
					sb.append("\ndescribe : ");
					sb.append("网络定位成功");
				} else if (MapConfig.isOfflineLocation(location)) {
					sb.append("\ndescribe : ");
					sb.append("离线定位成功，离线定位结果也是有效的");
				} else if (MapConfig.isServerError(location)) {
					sb.append("\ndescribe : ");
					sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				} else if (MapConfig.isNetworkError(location)) {
					sb.append("\ndescribe : ");
					sb.append("网络不同导致定位失败，请检查网络是否通畅");
				} else if (MapConfig.isCriteriaError(location)) {
					sb.append("\ndescribe : ");
					sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				}

				sb.append("\nlocationdescribe : ");
				sb.append(location.getLocationDescribe());
				// The POI list may be null, in which case neither a count nor any entries are
				// logged.
				List<PoiInfo> list = location.getPoiList();
				if (list != null) {
					sb.append("\npoilist size = : ");
					sb.append(list.size());
					for (PoiInfo p : list) {
						sb.append("\npoi= : ");
						sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
					}
				}
				Log.i(AppConstants.LOG_TAG, sb.toString());
				// Posted on every result in collect mode; later messages find the dialog already
				// hidden.
				if(fromColl){
				    handler.sendEmptyMessage(301);
			    }
			}
		}

	}

	/**
	 * Created with the activity, so it runs on the main thread, where the dialog is dismissed;
	 * only what 301 is acted on.
	 */
	class DismissHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 301:
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		// Opens the collections screen, then saves only when a location with non-zero longitude
		// and latitude exists; a zero in either coordinate counts as no location. The activity
		// finishes in both cases.
		case R.id.coll_loc:
			Intent collintent=new Intent(LocationQueryActivity.this,MyCollectionsActivity.class);
			startActivity(collintent);
			if(myLocation==null||myLocation.getLongitude()==0||myLocation.getLatitude()==0){
				Toast.makeText(LocationQueryActivity.this, getResources().getString(R.string.coll_fail), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(LocationQueryActivity.this, getResources().getString(R.string.coll_success), Toast.LENGTH_LONG).show();
				// Each save reuses the same collMessage object but gives it a new random id and
				// the current time.
				collMessage.id = UUID.randomUUID().toString();
				collMessage.from = AccountManager.getInstance().getAccount();
				collMessage.contentType = SIXmppMessage.ContentType.TYPE_LOC;
				collMessage.time = System.currentTimeMillis();
				// Text content is a string of fields separated by |||, each written as key=value;
				// the address goes through StringUtils2.escape before it is appended.
				collMessage.textContent =
						"m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=2|||coor=bd09ll|||long="+myLocation.longitude+"|||lat="+ myLocation.latitude+"|||loc="+StringUtils2.escape(myLocation.getAddrStr());
				messageSender.saveMessage("",false,collMessage);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapReady() {
		// showLocation waits until the map is ready because it calls showInfoWindow or addOverlay
		// on mapView.
		showLocation();
	}
}
