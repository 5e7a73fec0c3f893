// Stand-in for the Baidu Map SDK's BaiduMap (no rendering): keeps the camera it is given and the view's size.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    private final MapView view;
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(Math.max(view.getWidth(), 1) / 2, Math.max(view.getHeight(), 1) / 2));
    }

    public void setMapStatus(MapStatusUpdate u) {
        if (u.target != null) {
            target = u.target;
        }
        if (u.zoom != null) {
            zoom = u.zoom;
        }
    }

    public void animateMapStatus(MapStatusUpdate u) {
        setMapStatus(u);
    }

    public Projection getProjection() {
        return new Projection(this);
    }
}
