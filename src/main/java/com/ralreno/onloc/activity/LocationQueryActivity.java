/*
 * Shows a map centred on the device's location and runs keyword searches for nearby places. It can
 * also plan walking or driving routes from the current position to a chosen place. On start it
 * checks the account state and may open an account or show an error. A keyword returned from
 * SearchActivity starts a nearby search from the last location fix. The results are drawn on the
 * map and fed into a list, and the detail button switches between the two views. Route buttons on
 * a place reuse the same fix, so every search and route depends on a fix having arrived first.
 */
package com.ralreno.onloc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.adapter.DetailAdapter;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.oncon.widget.TitleView;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.AppLifecycleManager;
import unnamed.DeviceInfo;
import unnamed.DriveRoute;
import unnamed.MapConfig;
import unnamed.MapLatLng;
import unnamed.MapOverlay;
import unnamed.MapPoi;
import unnamed.MapPoiInfo;
import unnamed.PoiDetailResult;
import unnamed.PoiSearch;
import unnamed.RoutePlanSearch;
import unnamed.SearchError;
import unnamed.StringUtils2;
import unnamed.TransitRoute;
import unnamed.WalkingRoute;

/**
 * This instance registers itself as the POI-search listener, the route-plan listener, the
 * map-ready listener and the route-button listener.
 */
public class LocationQueryActivity extends BaseActivity implements unnamed.PoiSearch.PoiSearchListener, unnamed.RoutePlanSearch.RoutePlanListener, CustomMapView.MapReadyListener, CustomMapView.RouteViewClickListener {
	TitleView loc_titlev;
	/**
	 * Cleared by the first non-null fix, so only that fix moves the map with setMyLocation.
	 */
	boolean isFirstLocation = true;// 是否首次定位
	CustomMapView mMapView;
	PoiSearch mPoiSearch;
	RoutePlanSearch mRoutePlanSearch;
	MapOverlay locListener;
	EditText searchET;
	RelativeLayout searchLayout;
	Dialog dialog;
	ProgressBar searchPB;
	/**
	 * Last non-null fix from the location overlay; it stays null until the first fix, and
	 * searchNearby refuses to run while it is null.
	 */
	MapLatLng currLocation;
	ListView searchdetailLV;
	DetailAdapter detailAdapter;
	String searchKeyWord;
	/**
	 * Last successful POI result, kept so switching back to the list view can redraw its markers.
	 */
	MapPoi searchPoiResult;

	@Override
	public void initAbility() {

	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_location_query);
	}

	@Override
	public void initViews() {
		loc_titlev = (TitleView) findViewById(R.id.loc_titlev);
		searchPB = (ProgressBar) findViewById(R.id.searchPB);
		mMapView = (CustomMapView) findViewById(R.id.bmapView);
		// The location overlay is only installed once the map reports ready, through onMapReady.
		mMapView.setOnMapReadyListener(this);
		mMapView.setRouteViewClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		searchET = (EditText) findViewById(R.id.searchET);
		detail = (RelativeLayout) findViewById(R.id.detail);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		gobackBT = (Button) findViewById(R.id.gobackBT);
		titleTV = (TextView) findViewById(R.id.titleTV);
		detailBT = (Button) findViewById(R.id.detailBT);
		searchdetailLV = (ListView) findViewById(R.id.searchdetailLV);
	}

	@Override
	public void setValues() {
		// These views route clicks to this activity's onClick; the list's item taps go to
		// onItemClickListener.
		searchET.setOnClickListener(this);
		gobackBT.setOnClickListener(this);
		detailBT.setOnClickListener(this);
		searchdetailLV.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void setListeners() {
		// Status 1 means the account is usable, 2 means it is not opened, 3 means one can be
		// opened here, and 4 is an IMEI mismatch; other statuses do nothing.
		w_getMobileState(new OngetMobileStatesListener() {
			@Override
			public void onNoNet() {
				showNoNet(getResources().getString(R.string.sync_msg_no_network));
			}

			@Override
			public void onGetMobileStates(NetInterfaceStatusDataStruct statusData) {
				if ("1".equals(statusData.getStatus())) {
					AppLifecycleManager.startOnLocService(LocationQueryActivity.this);
				} else if ("2".equals(statusData.getStatus())) {
					showNoOpenAccount(StringUtil.repNull(statusData.getMessage()));
				} else if ("3".equals(statusData.getStatus())) {
					// The account is opened with the device id and the stored mobile number, with
					// null replaced by an empty string.
					String imei = DeviceInfo.getDeviceId(LocationQueryActivity.this.context);
					// An existing netInterface is reused, and one is only created when none exists
					// yet.
					if (null == netInterface) {
						netInterface = new NetInterface(LocationQueryActivity.this);
					}
					// mobileOpenAccount returns its status directly instead of through a listener,
					// and the branches below act on it.
					NetInterfaceStatusDataStruct st = netInterface.mobileOpenAccount(imei, StringUtils2.nullToEmpty(AccountManager.getInstance().getMobile()));
					if ("1".equals(st.getStatus())) {
						AppLifecycleManager.startOnLocService(LocationQueryActivity.this);
					} else if ("4".equals(st.getStatus())) {
						showNoMatchIMEI(StringUtil.repNull(st.getMessage()));
					} else {
						showNoNet(StringUtils2.nullToEmpty(st.getMessage()));
					}
				} else if ("4".equals(statusData.getStatus())) {
					showNoMatchIMEI(StringUtil.repNull(statusData.getMessage()));
				}
			}
		});
	}

	@Override
	public void setKeyCodeBackAnim() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.searchET) {
			Intent intent = new Intent(LocationQueryActivity.this,
					SearchActivity.class);
			// Request code 0 is passed, but onActivityResult does not check it.
			startActivityForResult(intent, 0);
		} else if (id == R.id.gobackBT) {
			// Leaves the results mode and shows the search bar again.
			title_bar.setVisibility(View.GONE);
			searchdetailLV.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
		} else if (id == R.id.detailBT) {
			// The button's text names the view it switches to. Reading "map" means the list is
			// showing, so the list is hidden and the button is relabelled "list". Otherwise the
			// list opens, the button is relabelled "map", and the stored result is redrawn.
			if (getResources().getString(R.string.map).equals(
					detailBT.getText().toString())) {
				searchdetailLV.setVisibility(View.GONE);
				detailBT.setText(getResources().getString(R.string.list));
				title_bar.setVisibility(View.VISIBLE);
			} else {
				searchdetailLV.setVisibility(View.VISIBLE);
				detailBT.setText(getResources().getString(R.string.map));
				title_bar.setVisibility(View.VISIBLE);
				if (null != searchPoiResult) {
					drawPoiResult(searchPoiResult);
				}
			}
		}
	}

	@Override
	public void onMapReady() {
		initBaiduMap();
	}

	public void initBaiduMap() {
		locListener = new MapOverlay() {
			@Override
			public void locFinish(MapLatLng loc) {
				// Null fixes are ignored, so currLocation keeps the last real position.
				if (null != loc) {
					currLocation = loc;
					if (isFirstLocation) {
						isFirstLocation = false;
						// Only the first fix uses setMyLocation; later fixes call
						// setMyLocationUnChangeZoom, so the user's zoom is kept.
						mMapView.setMyLocation(loc);
					} else {
						mMapView.setMyLocationUnChangeZoom(loc);
					}
				}

			}
		};
		mMapView.addOverlay(locListener);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location overlay is stopped first, so no further fixes reach this activity while the
		// searches are released.
		MapConfig.getInstance().stop(locListener);
		// Teardown errors are printed instead of thrown, so one failing release does not skip the
		// ones after it.
		try {
			if (mPoiSearch != null)
				mPoiSearch.destroy();
			if (mRoutePlanSearch != null)
				mRoutePlanSearch.setListener(null);
			if (mMapView != null)
				mMapView.onDestroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result starts a search when its "name" extra is not empty; the request and
		// result codes are ignored.
		if (null != data) {
			searchKeyWord = data.getStringExtra("name");
			if (!"".equals(searchKeyWord)) {
				searchLayout.setVisibility(View.GONE);
				titleTV.setText(searchKeyWord);
				title_bar.setVisibility(View.VISIBLE);
				// Results first appear on the map, so the button offers "list".
				detailBT.setText(getResources().getString(R.string.list));
				searchNearby(searchKeyWord);
			}
		}
	}

	public void searchNearby(String keyword) {
		// Without a fix there is no centre to search around, so only a toast is shown and no
		// search starts.
		if (null == currLocation) {
			Toast.makeText(this, getResources().getString(R.string.w_location_query_search_nearby_tip_location_loading), Toast.LENGTH_LONG).show();
		} else {
			searchPB.setVisibility(View.VISIBLE);
			mPoiSearch = PoiSearch.getInstance();
			mPoiSearch.setListener(this);
			// The route planner is only obtained here, so walking or driving routes need a nearby
			// search to have run first.
			mRoutePlanSearch = RoutePlanSearch.getInstance();
			mRoutePlanSearch.setListener(this);
			mPoiSearch.nearbySearch(currLocation, keyword, 5000, 0);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Detail results show a toast with the title and address, or a not-found toast for any
		// error code.
		if (result.error != SearchError.ErrorCode.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, result.getTitle() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(MapPoi result) {
		searchPB.setVisibility(View.GONE);
		// A null or not-found result only logs and returns, keeping the previous markers and list.
		// Any other error besides NO_ERROR is dropped without drawing or logging.
		if (result == null || result.error == SearchError.ErrorCode.RESULT_NOT_FOUND) {
			Log.d(AppConstants.LOG_TAG, "未找到结果");
			return;
		}
		if (result.error == SearchError.ErrorCode.NO_ERROR) {
			// Stored before drawing, so the list/map toggle can redraw the same result later.
			searchPoiResult = result;
			drawPoiResult(result);
			detailAdapter = new DetailAdapter(context,
					result.getPois());
			searchdetailLV.setAdapter(detailAdapter);
		}
	}

	private void drawPoiResult(MapPoi result) {
		// Old routes are cleared so a fresh result does not show over a previous route.
		mMapView.clearRoutes();
		mMapView.setMyLocationUnChangeTargetAndZoom(currLocation);
		mMapView.setPoi(result);
		// A new POI click listener is set on every draw, replacing the previous one.
		mMapView.setPoiClickListener(new CustomMapView.PoiClickListener() {
			@Override
			public void onPoiClick(MapPoiInfo info) {
				showPopupView(info);
			}
		});
	}

	public void routePlanSearch(int type, double startlng, double startlat, double endlng, double endlat) {
		// 1 plans a driving route, 2 a transit route and 3 a walking route; other values do
		// nothing. Longitude comes before latitude in each call.
		switch (type) {
			case 1:
				mRoutePlanSearch.driveSearch(startlng, startlat, endlng, endlat);
				break;
			case 2:
				mRoutePlanSearch.transitSearch(startlng, startlat, endlng, endlat);
				break;
			case 3:
				mRoutePlanSearch.walkingSearch(startlng, startlat, endlng, endlat);
				break;
		}
	}

	@Override
	public void onGetDrivingRouteResult(DriveRoute result) {
		searchPB.setVisibility(View.GONE);
		if (result == null || result.error != SearchError.ErrorCode.NO_ERROR) {
			Log.d(AppConstants.LOG_TAG, "【线路规划】抱歉，未找到结果");
			return;
		}
		if (result.error == SearchError.ErrorCode.NO_ERROR) {
			// Earlier routes are cleared, so only the latest drive route is shown.
			mMapView.clearRoutes();
			mMapView.setDriveRoute(result);
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRoute result) {
		searchPB.setVisibility(View.GONE);
		if (result == null || result.error != SearchError.ErrorCode.NO_ERROR) {
			Log.d(AppConstants.LOG_TAG, "【线路规划】抱歉，未找到结果");
			return;
		}
		if (result.error == SearchError.ErrorCode.NO_ERROR) {
			mMapView.clearRoutes();
			mMapView.setTransitRoute(result);
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRoute result) {
		searchPB.setVisibility(View.GONE);
		if (result == null || result.error != SearchError.ErrorCode.NO_ERROR) {
			Log.d(AppConstants.LOG_TAG, "【线路规划】抱歉，未找到结果");
			return;
		}
		if (result.error == SearchError.ErrorCode.NO_ERROR) {
			mMapView.clearRoutes();
			mMapView.setWalkingRoute(result);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Picking a row returns to the map and relabels the button "list" so it can reopen the
			// list, then moves the map to that place.
			searchdetailLV.setVisibility(View.GONE);
			detailBT.setText(getResources().getString(R.string.list));
			MapPoiInfo data = detailAdapter.getItem(position);
			mMapView.setTarget(data.latLng);
		}
	};

	RelativeLayout detail;

	RelativeLayout title_bar;
	Button gobackBT;
	TextView titleTV;
	Button detailBT;

	private void showPopupView(MapPoiInfo info) {
		// The previous marker is hidden before the new one is shown, so only one place is
		// highlighted at a time.
		hidePopupView();
		mMapView.showLocation(info.latLng);
	}

	private void hidePopupView() {
		mMapView.hideLocation();
	}

	/**
	 * 请求网络消息标志
	 */
	private final static int MESSAGE_NETWORK_OVER = 0x1;// 网络访问结果消息标志
	private final static int MESSAGE_WONLOC_DESPONSE = 0x3;
	public final static int MESSAGE_SUCCESS = 0x0;

	/**
	 * The Handler is bound to the looper of the creating thread, and each message code picks
	 * refresh, error dialog or a new request. This class starts no refresh animation, so none is
	 * stopped.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SUCCESS:
					onRefresh();
					break;
				case MESSAGE_NETWORK_OVER:
					publicDilog(msg);
					break;
				case MESSAGE_WONLOC_DESPONSE:
					startRequestData();
					break;

				default:
					break;
			}
		}
	};

	/**************************************以下是接口访问调用****************************************************/
	/**
	 * 启动访问数据
	 */
	private void startRequestData() {
		new NetInterfaceWithUI(LocationQueryActivity.this,
				new NetInterfaceWithUI.NetInterfaceListener() {
					@Override
					public void finish(
							NetInterfaceStatusDataStruct statusData) {

						// Only status "1" posts success; anything else posts the server message as
						// a failure.
						if ("1".equals(statusData.getStatus())) {// 成功

							mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
						} else {// 失败
							Message msg = new Message();
							msg.what = MESSAGE_NETWORK_OVER;
							msg.obj = statusData.getMessage();
							mHandler.sendMessage(msg);
						}
					}

				})
				.dealLocRule();

	}
	/**************************************以上是接口访问调用****************************************************/

	@Override
	public void onWalkClick(MapLatLng poiLatLng) {
		searchPB.setVisibility(View.VISIBLE);
		// Type 3 asks for a walking route from the last fix to the tapped place; the progress bar
		// stays visible until a route callback hides it.
		routePlanSearch(3, currLocation.getLongitude(), currLocation.getLatitude(), poiLatLng.getLongitude(), poiLatLng.getLatitude());
	}

	@Override
	public void onDriveClick(MapLatLng poiLatLng) {
		searchPB.setVisibility(View.VISIBLE);
		// Type 1 asks for a driving route on the same terms.
		routePlanSearch(1, currLocation.getLongitude(), currLocation.getLatitude(), poiLatLng.getLongitude(), poiLatLng.getLatitude());
	}
}
