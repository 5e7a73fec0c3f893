// Stand-in for Google Maps' Projection: Web-Mercator screen points of the map's camera and size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng p) {
        double scale = 256 * Math.pow(2, map.getCameraPosition().zoom);
        LatLng t = map.getCameraPosition().target;
        double dx = (x(p.longitude) - x(t.longitude)) * scale;
        double dy = (y(p.latitude) - y(t.latitude)) * scale;
        return new Point(map.width / 2 + (int) Math.round(dx), map.height / 2 + (int) Math.round(dy));
    }

    static double x(double lon) {
        return (lon + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
