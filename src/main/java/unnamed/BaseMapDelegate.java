package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.locqry.LocInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What CustomMapView's delegates share: the markers, lines, routes, POIs, info views and camera
 * target that the screen sets, kept for the map to show. The map SDKs draw nothing here, so the
 * subclasses only move their map's camera; info views go on top of the map in its host view.
 */
public abstract class BaseMapDelegate {
    protected final Context context;
    public boolean canMove = true;
    public MapLatLng target;
    public MapLatLng myLocation;
    public final List<MapOverlay> overlays = new ArrayList<MapOverlay>();
    public final List<LocInfo> markers = new ArrayList<LocInfo>();
    public LocInfo selectedMarker;
    public final List<MapLatLng> trace = new ArrayList<MapLatLng>();
    public final List<MapLatLng> poiMarkers = new ArrayList<MapLatLng>();
    public MapPoi poi;
    public Object route;
    public View routeView;
    protected CustomMapView.MapReadyListener mapReadyListener;
    protected CustomMapView.PoiClickListener poiClickListener;
    protected CustomMapView.RouteViewClickListener routeViewClickListener;
    private final List<View> infoViews = new ArrayList<View>();
    private boolean ready;
    private boolean poiClickEnabled;

    protected BaseMapDelegate(Context context) {
        this.context = context;
    }

    /** The view that info views are laid over. */
    protected abstract ViewGroup host();

    /** Moves the camera to the point, at the zoom given or keeping the current one (zoom < 0). */
    protected abstract void moveCamera(MapLatLng to, float zoom);

    protected void mapReady() {
        ready = true;
        if (mapReadyListener != null) {
            mapReadyListener.onMapReady();
        }
    }

    public void setOnMapReadyListener(CustomMapView.MapReadyListener listener) {
        mapReadyListener = listener;
        if (ready && listener != null) {
            listener.onMapReady();
        }
    }

    public void setRouteViewClickListener(CustomMapView.RouteViewClickListener listener) {
        routeViewClickListener = listener;
    }

    public void setPoiClickListener(CustomMapView.PoiClickListener listener) {
        poiClickListener = listener;
    }

    /** A tap on a POI marker marks the place with its route buttons (without a listener to ask). */
    public void enablePoiClick() {
        poiClickEnabled = true;
    }

    /** The overlay hears the device's fixes (MapConfig) until it is cleared. */
    public void addOverlay(MapOverlay overlay) {
        overlays.add(overlay);
        MapConfig.getInstance().start(context, overlay);
    }

    public void clearOverlays() {
        for (MapOverlay o : overlays) {
            MapConfig.getInstance().stop(o);
        }
        overlays.clear();
    }

    public void setTarget(MapLatLng location) {
        target = location;
        moveCamera(location, -1);
    }

    public void setMyLocation(MapLatLng location) {
        myLocation = location;
        target = location;
        moveCamera(location, 16);
    }

    public void setMyLocationUnChangeZoom(MapLatLng location) {
        myLocation = location;
        target = location;
        moveCamera(location, -1);
    }

    public void setMyLocationUnChangeTargetAndZoom(MapLatLng location) {
        myLocation = location;
    }

    public void hideLocation() {
        myLocation = null;
    }

    public void showInfoWindow(MapLatLng latLng, int offsetY, View infoView) {
        attachInfoView(infoView, latLng);
        setTarget(latLng);
    }

    public void attachInfoView(View infoView, MapLatLng latLng) {
        ViewGroup host = host();
        if (host != null && infoView.getParent() == null) {
            host.addView(infoView);
            infoViews.add(infoView);
        }
        infoView.setVisibility(View.VISIBLE);
        target = latLng;
    }

    public void removeView(View infoView) {
        if (infoViews.remove(infoView) && host() != null) {
            host().removeView(infoView);
        }
    }

    /** Marks the place and offers the walk and drive routes to it. */
    public void showLocation(final MapLatLng latLng) {
        poiMarkers.clear();
        poiMarkers.add(latLng);
        setTarget(latLng);
        if (routeView != null) {
            removeView(routeView);
        }
        LinearLayout bar = new LinearLayout(context);
        Button walk = new Button(context);
        walk.setId(R.id.map_route_walk);
        walk.setText(R.string.map_route_walk);
        walk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (routeViewClickListener != null) {
                    routeViewClickListener.onWalkClick(latLng);
                }
            }
        });
        Button drive = new Button(context);
        drive.setId(R.id.map_route_drive);
        drive.setText(R.string.map_route_drive);
        drive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (routeViewClickListener != null) {
                    routeViewClickListener.onDriveClick(latLng);
                }
            }
        });
        bar.addView(walk);
        bar.addView(drive);
        routeView = bar;
        attachInfoView(bar, latLng);
    }

    public void removeMarker(MapLatLng latLng) {
        poiMarkers.remove(latLng);
    }

    public void clearRoutes() {
        route = null;
    }

    public void setDriveRoute(DriveRoute route) {
        this.route = route;
    }

    public void setTransitRoute(TransitRoute route) {
        this.route = route;
    }

    public void setWalkingRoute(WalkingRoute route) {
        this.route = route;
    }

    public void setPoi(MapPoi mapPoi) {
        poi = mapPoi;
        poiMarkers.clear();
        if (mapPoi != null && mapPoi.getPois() != null) {
            for (MapPoiInfo info : mapPoi.getPois()) {
                poiMarkers.add(info.latLng);
            }
        }
    }

    /** The user tapped a POI marker. */
    public void clickPoi(MapPoiInfo info) {
        if (poiClickListener != null) {
            poiClickListener.onPoiClick(info);
        } else if (poiClickEnabled) {
            showLocation(info.latLng);
        }
    }

    public void clearSearch() {
        poi = null;
        poiMarkers.clear();
    }

    public void showLocInfos(List<LocInfo> points, LocInfo first) {
        markers.clear();
        markers.addAll(points);
        selectedMarker = first;
    }

    /** The day's points as numbered markers joined by the trace line. */
    public void showTrace(List<LocInfo> points, LocInfo first) {
        showLocInfos(points, first);
        trace.clear();
        for (LocInfo p : points) {
            MapLatLng l = new MapLatLng();
            l.setLatitude(p.latitude);
            l.setLongitude(p.longitude);
            trace.add(l);
        }
    }

    public void clearMarkers() {
        markers.clear();
        selectedMarker = null;
        trace.clear();
    }

    /** Index of the selected marker among those shown, or -1. */
    public int getMoveIdx() {
        return markers.indexOf(selectedMarker);
    }
}
