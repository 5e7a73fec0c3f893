/*
 * Hosts either a Baidu map or a Google map inside one LinearLayout and lets callers drive it
 * through a single set of methods. The engine is chosen by MapConfig.mapType. initMapView inflates
 * the matching layout and builds the matching delegate, and each public method repeats the same
 * string check to forward to baiduDelegate or googleDelegate. MapConfig.mapType must therefore
 * stay fixed once the view exists, or calls will reach a delegate that was never built. The host
 * screen must forward its onResume, onPause and onDestroy here. Any other type inflates nothing,
 * and each call then does nothing or returns a default.
 */
package com.ralreno.oncon.map;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.baidu.mapapi.map.MapView;
import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.LocInfo;

import java.util.List;

import unnamed.BaiduMapDelegate;
import unnamed.DriveRoute;
import unnamed.GoogleMapDelegate;
import unnamed.MapConfig;
import unnamed.MapLatLng;
import unnamed.MapOverlay;
import unnamed.MapPoi;
import unnamed.MapPoiInfo;
import unnamed.TransitRoute;
import unnamed.WalkingRoute;

public class CustomMapView extends LinearLayout {

    /**
     * Set only in Baidu mode and null otherwise; public so callers can reach the Baidu view
     * directly.
     */
    public MapView baiduMapView;
    /**
     * Built only in Google mode and null otherwise.
     */
    public GoogleMapDelegate googleDelegate;
    BaiduMapDelegate baiduDelegate;
    /**
     * Looked up in the host activity's fragment manager after inflating, so this view's context
     * must be an Activity.
     */
    MapInfoWindowFragment googleMapFragment;

    /**
     * Each constructor calls initMapView after super, so the map layout is in place whether the
     * view comes from code or XML.
     */
    public CustomMapView(Context context) {
        super(context);
        initMapView();
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMapView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMapView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMapView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initMapView() {
        // equals is called on mapType itself, so a null mapType throws here.
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            // Inflating with this as root attaches the layout's children under this LinearLayout,
            // which lets findViewById find the map.
            LayoutInflater.from(getContext()).inflate(R.layout.widget_mapview_baidu,this);
            baiduMapView = (MapView)findViewById(R.id.baidu_map);
            baiduDelegate = new BaiduMapDelegate(getContext());
            baiduDelegate.setMapView(baiduMapView);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_mapview_google,this);
            // The map fragment is found by id through the activity's fragment manager, not the
            // view tree; the cast fails if the context is not an Activity.
            googleMapFragment = (MapInfoWindowFragment)((Activity)getContext()).getFragmentManager().findFragmentById(R.id.google_map);
            googleDelegate = new GoogleMapDelegate(getContext());
            googleDelegate.setMapFragment(googleMapFragment);
        }
    }

    /**
     * Only the engine in use gets the lifecycle call: the Baidu MapView, or the Google fragment
     * called directly.
     */
    public void onResume() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onResume();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleMapFragment.onResume();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onPause();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleMapFragment.onPause();
        }
    }

    /**
     * Forwards teardown to the map view or fragment but clears no fields here.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onDestroy() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onDestroy();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleMapFragment.onDestroy();
        }
    }

    /**
     * An overlay goes to only one engine; the delegates do the drawing.
     */
    public void addOverlay(MapOverlay overlay) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.addOverlay(overlay);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.addOverlay(overlay);
        }
    }

    public void clearOverlays() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearOverlays();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.clearOverlays();
        }
    }

    /**
     * Here and in the three setMyLocation methods below, the location goes unchanged to the
     * delegate method of the same name, and the delegate decides how the camera moves.
     */
    public void setTarget(MapLatLng location) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setTarget(location);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setTarget(location);
        }
    }

    public void setMyLocation(MapLatLng location) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setMyLocation(location);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMyLocation(location);
        }
    }

    public void setMyLocationUnChangeZoom(MapLatLng location) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setMyLocationUnChangeZoom(location);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMyLocationUnChangeZoom(location);
        }
    }

    public void setMyLocationUnChangeTargetAndZoom(MapLatLng location) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setMyLocationUnChangeTargetAndZoom(location);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setMyLocationUnChangeTargetAndZoom(location);
        }
    }

    /**
     * latLng, offsetY and infoView are passed to the delegate unchanged.
     */
    public void showInfoWindow(MapLatLng latLng, int offsetY, View infoView) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showInfoWindow(latLng, offsetY, infoView);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showInfoWindow(latLng,offsetY,infoView);
        }
    }

    public void attachInfoView(final View infoView, MapLatLng latLng) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.attachInfoView(infoView, latLng);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.attachInfoView(infoView, latLng);
            // In Google mode, a click on the info view hides it with GONE; in Baidu mode this
            // method sets no click listener.
            infoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void clearRoutes() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearRoutes();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.clearRoutes();
        }
    }

    public void setPoi(MapPoi mapPoi) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setPoi(mapPoi);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setPoi(mapPoi);
        }
    }

    /**
     * Overrides ViewGroup.removeView without calling super, so in Baidu mode the view goes to the
     * delegate instead of being removed from this layout's children.
     */
    @Override
    public void removeView(View infoView) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.removeView(infoView);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }

    /**
     * Each of the three route setters forwards its route type to the delegate method of the same
     * name.
     */
    public void setDriveRoute(DriveRoute route) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setDriveRoute(route);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setDriveRoute(route);
        }
    }

    public void setTransitRoute(TransitRoute route) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setTransitRoute(route);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setTransitRoute(route);
        }
    }

    public void setWalkingRoute(WalkingRoute route) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setWalkingRoute(route);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setWalkingRoute(route);
        }
    }

    public void setPoiClickListener(PoiClickListener listener) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setPoiClickListener(listener);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            // In Google mode the passed listener is not kept; the delegate only turns on POI
            // clicks.
            googleDelegate.enablePoiClick();
        }
    }


    /**
     * The point list and the first point go to the delegate unchanged.
     */
    public void showLocInfos(List<LocInfo> points, LocInfo first) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showLocInfos(points,first);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showLocInfos(points,first);
        }
    }

    public void showTrace(List<LocInfo> points, LocInfo first) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showTrace(points,first);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showTrace(points,first);
        }
    }

    public void showLocation(MapLatLng latLng) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.showLocation(latLng);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.showLocation(latLng);
        }
    }

    public void clearMarkers() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearMarkers();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.clearMarkers();
        }
    }

    public void clearSearch() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.clearSearch();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.clearSearch();
        }
    }

    /**
     * Returns 0 when neither engine is configured.
     */
    public int getMoveIdx() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            return baiduDelegate.getMoveIdx();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            return googleDelegate.getMoveIdx();
        }
        return 0;
    }

    public boolean isCanMove() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            // Reads the delegate's canMove field directly; returns false when neither engine is
            // configured.
            return baiduDelegate.canMove;
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            return googleDelegate.canMove;
        }
        return false;
    }

    /**
     * Writes canMove straight into the active delegate, so the next isCanMove call returns this
     * value.
     */
    public void setCanMove(boolean bool) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.canMove = bool;
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.canMove = bool;
        }
    }

    /**
     * The listener goes to the active delegate, which calls onMapReady when its map is ready.
     */
    public void setOnMapReadyListener(MapReadyListener listener) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setOnMapReadyListener(listener);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setOnMapReadyListener(listener);
        }
    }

    public void setRouteViewClickListener(RouteViewClickListener listener) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.setRouteViewClickListener(listener);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleDelegate.setRouteViewClickListener(listener);
        }
    }

    public void removeMarker(MapLatLng latLng) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.removeMarker(latLng);
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }

    public void hideLocation() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduDelegate.hideLocation();
        } else if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
        }
    }

    /**
     * Passed to either delegate through setRouteViewClickListener; each callback gets a MapLatLng.
     */
    public interface RouteViewClickListener {
        void onWalkClick(MapLatLng latLng);

        void onDriveClick(MapLatLng latLng);
    }

    /**
     * Only the Baidu delegate receives this listener; in Google mode setPoiClickListener drops it.
     */
    public interface PoiClickListener {
        void onPoiClick(MapPoiInfo poiInfo);
    }

    /**
     * Given to the active delegate through setOnMapReadyListener.
     */
    public interface MapReadyListener {
        void onMapReady();
    }
}
