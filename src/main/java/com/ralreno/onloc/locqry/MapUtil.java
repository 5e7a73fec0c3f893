/*
 * Centers and zooms a map so that a list of located people fits on screen, using either the Baidu
 * or the Google map engine as chosen by the global MapConfig.mapType string. The CustomMapView
 * entry picks the matching map object and passes it on as a plain Object. Every later method casts
 * it back after checking mapType again, so the object and the setting must agree. An empty list,
 * or a single entry with no coordinates, falls back to showChina; a single valid entry pans only
 * when it is off screen; several entries are framed by their bounding box.
 */
package com.ralreno.onloc.locqry;

import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.receiver.Mars2Wgs;

import java.util.List;

import unnamed.CoordConverter;
import unnamed.MapConfig;

public class MapUtil {
	
	/**
	 * Any mapType other than the two handled strings leaves the map untouched.
	 */
	public static void fitZoom(CustomMapView mapV, List<LocInfo> locInfo_list){
		if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
			BaiduMap bdM = mapV.baiduMapView.getMap();
			fitZoom(bdM, locInfo_list);
		}else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
			GoogleMap gM = mapV.googleDelegate.googleMap;
			fitZoom(gM, locInfo_list);
		}
	}

    public static void fitZoom(Object mapObj, List<LocInfo> locInfo_list) {
    	if(locInfo_list == null || locInfo_list.size() == 0){
    		showChina(mapObj);
    		return;
    	}else if(locInfo_list.size() == 1){
    		LocInfo one = locInfo_list.get(0);
    		// A latitude or longitude of exactly 0.0 is treated as no fix, so such an entry counts
    		// the same as a missing one.
    		if(one == null || one.latitude == 0.0 || one.longitude == 0.0){
    			showChina(mapObj);
    			return;
    		}
    		// This only pans and keeps the current zoom; see setTarget.
    		setTarget(mapObj, one.latitude, one.longitude);
			return;
    	}else{
    		if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
    			BaiduMap mapObj2 = (BaiduMap)mapObj;
    			LocInfo first = locInfo_list.get(0);
    			// The box starts from the first entry. The loop then widens it with each entry
    			// whose coordinates are both nonzero and skips the rest.
    			double maxLon = first.longitude;
    			double minLon = first.longitude;
    			double maxLat = first.latitude;
    			double minLat = first.latitude;
    			for(int i =0;i< locInfo_list.size();i++){
    				LocInfo prr = locInfo_list.get(i);
    				if(prr == null || prr.latitude == 0.0 || prr.longitude == 0.0){
    					continue;
    				}
    				if(prr.longitude > maxLon)
    					maxLon = prr.longitude;
    				if(prr.longitude < minLon)
    					minLon = prr.longitude;
    				if(prr.latitude > maxLat)
    					maxLat = prr.latitude;
    				if(prr.latitude < minLat)
    					minLat = prr.latitude;
    			}
    			// The map is centered on the box midpoint; for example, latitudes 30 and 32 give
    			// 31. The zoom comes from the length of the box diagonal via getZoom.
    			MapStatusUpdate u= MapStatusUpdateFactory.newLatLngZoom(new LatLng(((maxLat + minLat)/2), ((maxLon + minLon)/2)), getZoom(maxLon, minLon, maxLat, minLat));
    			mapObj2.setMapStatus(u);
    		}else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
    			GoogleMap mapObj2 = (GoogleMap)mapObj;
    			LocInfo first = locInfo_list.get(0);
    			double maxLon = first.longitude;
    			double minLon = first.longitude;
    			double maxLat = first.latitude;
    			double minLat = first.latitude;
    			for(int i =0;i< locInfo_list.size();i++){
    				LocInfo prr = locInfo_list.get(i);
    				if(prr == null || prr.latitude == 0.0 || prr.longitude == 0.0){
    					continue;
    				}
    				if(prr.longitude > maxLon)
    					maxLon = prr.longitude;
    				if(prr.longitude < minLon)
    					minLon = prr.longitude;
    				if(prr.latitude > maxLat)
    					maxLat = prr.latitude;
    				if(prr.latitude < minLat)
    					minLat = prr.latitude;
    			}
    			com.google.android.gms.maps.model.LatLng northeast = new com.google.android.gms.maps.model.LatLng(maxLat, maxLon);
    			com.google.android.gms.maps.model.LatLng southwest = new com.google.android.gms.maps.model.LatLng(minLat, minLon);
    			LatLngBounds bounds = new LatLngBounds(southwest, northeast);
    			// The Google camera fits the box itself and keeps 100 pixels of padding on each
    			// side, so getZoom is not used here.
    			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
    			mapObj2.moveCamera(cameraUpdate);
    		}
    	}
    }

	/**
	 * Maps the diagonal distance in meters between the box corners to a zoom level: if the first
	 * table entry larger than the distance is at index i, the zoom is 20 - i. For 3000 m the first
	 * larger entry is 5000 at index 6, giving zoom 14. A distance of 0 gives 20, and 2000000 m or
	 * more falls through to 5.
	 */
	private static float getZoom(double maxLon, double minLon, double maxLat, double minLat) {
		float[] zoom = { 50, 100, 200,
				500, 1000, 2000,
				5000, 10000, 20000,
				25000, 50000, 100000,
				200000, 500000, 1000000,
				2000000
		};
		double distance = 0.0;
		if(MapConfig.mapType.equals("MAP_TYPE_BAIDU"))
			distance = DistanceUtil.getDistance(new LatLng(maxLat, maxLon), new LatLng(minLat, minLon));
		else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE"))
			distance = SphericalUtil.computeDistanceBetween(new com.google.android.gms.maps.model.LatLng(maxLat, maxLon), new com.google.android.gms.maps.model.LatLng(minLat, minLon));
		for (int i = 0; i < zoom.length; i++) {
			if (zoom[i] - distance > 0) {
				return 18-i+2;
			}
		}
		return 5;
	}
	
	private static void showChina(Object mapObj){
		if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(new LatLng(35.563611, 103.388611)).zoom(5);
			BaiduMap bmapView2 = (BaiduMap)mapObj;
			bmapView2.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
			// On the Google map, the fixed point is first passed through CoordConverter.convert
			// and then Mars2Wgs.latlon02To84. The string goes in and comes back as two
			// comma-separated numbers, whose parts are swapped into wgs[1] and wgs[0].
			double[] convert = CoordConverter.convert(35.563611, 103.388611);
			String latLon = Mars2Wgs.latlon02To84(convert[1]+","+convert[0]);
			double[] wgs = new double[2];
			// If the result is null or has no comma, wgs stays at 0,0 and the camera moves there.
			if(latLon != null && latLon.indexOf(",") > 0){
				wgs[1] = Double.parseDouble(latLon.substring(0, latLon.indexOf(",")));
				wgs[0] = Double.parseDouble(latLon.substring(latLon.indexOf(",")+",".length()));
			}

	        com.google.android.gms.maps.model.LatLng central = new com.google.android.gms.maps.model.LatLng(wgs[0], wgs[1]);
	        // Errors from the camera call are printed and otherwise ignored.
	        try{
	        	CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(central, 5);
				((GoogleMap)mapObj).animateCamera(cameraUpdate); // 移动地图

			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Pans to the point only if its screen position lies outside a rectangle twice the size of the
	 * target's screen position, which is the visible area when the target sits at the view center.
	 * Points already visible leave the map still, and the zoom is never changed.
	 */
	private static void setTarget(Object mapObj, double lat, double lon){
		if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
			LatLng point = new LatLng(lat, lon);
			try{
				Point p = ((BaiduMap)mapObj).getMapStatus().targetScreen;
				Point p2 = ((BaiduMap)mapObj).getProjection().toScreenLocation(point);
				if(p2.x < 0 || p2.x > p.x *2 || p2.y < 0 || p2.y > p.y *2){
					((BaiduMap)mapObj).animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
			com.google.android.gms.maps.model.LatLng point = new com.google.android.gms.maps.model.LatLng(lat, lon);
			// Google gives no ready target screen point, so the camera target is projected
			// instead. Unlike in the Baidu branch, errors here are not caught.
			Point p = ((GoogleMap)mapObj).getProjection().toScreenLocation(((GoogleMap)mapObj).getCameraPosition().target);
			Point p2 = ((GoogleMap)mapObj).getProjection().toScreenLocation(point);
			if(p2.x < 0 || p2.x > p.x *2 || p2.y < 0 || p2.y > p.y *2){
				((GoogleMap)mapObj).animateCamera(CameraUpdateFactory.newLatLng(point), null);
			}
		}
	}

}
