/*
 * Represents one located employee as a map cluster item for either the Baidu or the Google
 * clustering library, chosen at run time by MapConfig.mapType. Besides coordinates and address
 * text, it builds marker icons on demand: type 0 shows the person's short name, type 1 shows a
 * track point number, and any other type shows a fixed pin. Icons are cached in transient fields,
 * so a deserialized copy rebuilds them on first use. getLocDesc and getLocSDesc turn the location
 * and position code strings into localized text.
 */
package com.ralreno.onloc.locqry;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.google.maps.android.ui.IconGenerator;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.locqry.data.MemberData;

import java.io.Serializable;

import unnamed.MapConfig;

public class LocInfo implements ClusterItem, com.google.maps.android.clustering.ClusterItem, Serializable {
	/** 0 头像,1 数字(轨迹),其他 定位图标  */
	public int type = 0;

	/** 轨迹图标索引 */
	public int index = 0;

	/** 轨迹图标数目 */
	public int count = 0;

	public double latitude;
	public double longitude;
	public String empId;
	public String empName;
	public String empMobileNo;
	public String locationTime;
	/** 定位方式 */
	public String locationType;
	public String positionType;

	public String poiName;
	public String formattedAddress;

	public transient Object bdBig;
	public transient Object bd;

	/**
	 * This field is transient and set by an initializer, so it is null after deserialization;
	 * createBitmapDescriptor recreates it when needed.
	 */
	private transient IconGenerator mIconGenerator = new IconGenerator(MyApplication.getInstance());

	/**
	 * Returns the LatLng type of the active map library; any other mapType value gives null.
	 */
	@Override
	public Object getPosition() {
		if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
			return new LatLng(latitude, longitude);
		} else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
			return new com.google.android.gms.maps.model.LatLng(latitude, longitude);
		} else {
			return null;
		}
	}

	/**
	 * Returns the cached bd when there is one. For type 1, the name set by createMarkerLog is
	 * overwritten with the 1-based index, so index 0 shows "1" and index 4 shows "5".
	 */
	@Override
	public Object getBitmapDescriptor() {
		if (bd != null) {
			return (bd);
		}
		if (type == 0) {
			View head = createMarkerHead();
			bd = createBitmapDescriptor(head);
			return (bd);
		} else if (type == 1) {
			TextView log = createMarkerLog();
			log.setText((index + 1) + "");
			bd = (createBitmapDescriptor(log));
			return (bd);
		} else {
			bd = (createBitmapDescriptor(R.drawable.icon_gcoding));
			return (bd);
		}
	}

	/**
	 * This shares the bd cache with getBitmapDescriptor, so whichever of the two runs first fixes
	 * the icon that both of them return.
	 */
	public Object getBitmapDescriptorOnMove() {
		if (bd != null) {
			return (bd);
		}
		if (type == 0) {
			TextView head = createMarkerHeadMove();
			bd = (createBitmapDescriptor(head));
			return (bd);
		} else if (type == 1) {
			TextView log = createMarkerLog();
			log.setText((index + 1) + "");
			bd = (createBitmapDescriptor(log));
			return (bd);
		} else {
			bd = (createBitmapDescriptor((R.drawable.icon_gcoding)));
			return (bd);
		}
	}

	/**
	 * Type 0 builds a separate head in the selected state and caches it in bdBig. Type 1 reuses
	 * the normal numbered icon, building it first if needed, so a clicked track point looks
	 * unchanged.
	 */
	@Override
	public Object getBitmapDescriptorOnClick() {
		if (bdBig != null) {
			return (bdBig);
		}
		if (type == 0) {
			View head = createMarkerHead();
			head.setSelected(true);
			bdBig = (createBitmapDescriptor(head));
			return (bdBig);
		} else if (type == 1) {
			if (bd == null) {
				getBitmapDescriptor();
			}
			bdBig = (bd);
			return (bdBig);
		} else {
			bdBig = (createBitmapDescriptor((R.drawable.icon_gcoding)));
			return (bdBig);
		}
	}

	public TextView createMarkerHead() {
		TextView tv = (TextView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.w_locqry_marker_head, null);
		tv.setText(getShowName());
		return (tv);
	}

	public TextView createMarkerLog() {
		TextView tv = (TextView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.w_locqry_marker_log, null);
		tv.setText(getShowName());
		return (tv);
	}

	public TextView createMarkerHeadMove() {
		TextView tv = (TextView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.w_locqry_marker_head, null);
		tv.setText(getShowName());
		return (tv);
	}

	/**
	 * Unrecognized or null codes map to empty strings rather than failing, and an empty
	 * locationTime makes the whole description empty.
	 */
	public String getLocDesc() {
		String locType = "";
		if ("1".equals(locationType)) {
			locType = MyApplication.getInstance().getResources().getString(R.string.location_type1);
		} else if ("2".equals(locationType)) {
			locType = MyApplication.getInstance().getResources().getString(R.string.location_type2);
		}
		String pStr = "";
		if ("1".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type1);
		} else if ("2".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type2);
		} else if ("3".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type3);
		} else if ("4".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type4);
		} else if ("5".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type5);
		} else if ("6".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type6);
		} else if ("7".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type7);
		}
		return TextUtils.isEmpty(locationTime)? "" : MyApplication.getInstance().getResources().getString(R.string.loc_info_desc, locationTime, locType, pStr);
	}

	/**
	 * Unlike getLocDesc, this formats the text even when formattedAddress is empty or null.
	 */
	public String getLocSDesc() {
		String pStr = "";
		if ("1".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type1);
		} else if ("2".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type2);
		} else if ("3".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type3);
		} else if ("4".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type4);
		} else if ("5".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type5);
		} else if ("6".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type6);
		} else if ("7".equals(positionType)) {
			pStr = MyApplication.getInstance().getResources().getString(R.string.position_type7);
		}
		return MyApplication.getInstance().getResources().getString(R.string.loc_info_descs, formattedAddress, pStr);
	}

	public String getShowName() {
		return MemberData.getShowName(empName);
	}

	/**
	 * Returns null when mapType matches neither library. On Google, the one IconGenerator gets a
	 * cleared background and the new view as content before each icon, so earlier content does not
	 * carry over.
	 */
	private Object createBitmapDescriptor(View view) {
		Object bitmapDescriptor = null;
		if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
			bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
		} else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
			if (mIconGenerator == null) {
				mIconGenerator = new IconGenerator(MyApplication.getInstance());
			}
			mIconGenerator.setBackground(null);
			mIconGenerator.setContentView(view);
			bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon());
		}
		return bitmapDescriptor;
	}

	/**
	 * Makes the same library choice as the view version, but from a drawable resource.
	 */
	private Object createBitmapDescriptor(int resId) {
		Object bitmapDescriptor = null;
		if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
			bitmapDescriptor = BitmapDescriptorFactory.fromResource(resId);
		} else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
			bitmapDescriptor = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(resId);
		}
		return bitmapDescriptor;
	}

}
