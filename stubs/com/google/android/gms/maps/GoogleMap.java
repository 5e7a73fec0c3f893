// Stand-in for Google Maps' GoogleMap (no rendering): keeps the camera it is given; bounds are fitted to the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {
    int width = 1;
    int height = 1;
    private CameraPosition camera = new CameraPosition(new LatLng(39.915, 116.404), 12);

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** The map view's size in pixels, as the host lays it out. */
    public void setSize(int width, int height) {
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void moveCamera(CameraUpdate u) {
        if (u.bounds != null) {
            double w = Math.max(width - 2 * u.padding, 1), h = Math.max(height - 2 * u.padding, 1);
            double dx = Projection.x(u.bounds.northeast.longitude) - Projection.x(u.bounds.southwest.longitude);
            double dy = Projection.y(u.bounds.southwest.latitude) - Projection.y(u.bounds.northeast.latitude);
            double zx = dx <= 0 ? 21 : Math.log(w / 256 / dx) / Math.log(2);
            double zy = dy <= 0 ? 21 : Math.log(h / 256 / dy) / Math.log(2);
            camera = new CameraPosition(u.bounds.getCenter(), (float) Math.min(21, Math.min(zx, zy)));
        } else {
            camera = new CameraPosition(u.target != null ? u.target : camera.target, u.zoom != null ? u.zoom : camera.zoom);
        }
    }

    public void animateCamera(CameraUpdate u) {
        moveCamera(u);
    }

    public void animateCamera(CameraUpdate u, CancelableCallback callback) {
        moveCamera(u);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
