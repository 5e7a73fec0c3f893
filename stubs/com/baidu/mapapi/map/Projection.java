// Stand-in for the Baidu Map SDK's Projection: Web-Mercator screen points of the map's camera and size.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng p) {
        MapStatus s = map.getMapStatus();
        double scale = 256 * Math.pow(2, s.zoom);
        double dx = (x(p.longitude) - x(s.target.longitude)) * scale;
        double dy = (y(p.latitude) - y(s.target.latitude)) * scale;
        return new Point(s.targetScreen.x + (int) Math.round(dx), s.targetScreen.y + (int) Math.round(dy));
    }

    static double x(double lon) {
        return (lon + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
