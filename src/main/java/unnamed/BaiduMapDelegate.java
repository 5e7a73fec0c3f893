package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/** CustomMapView's delegate for the Baidu MapView. */
public class BaiduMapDelegate extends BaseMapDelegate {
    private MapView mapView;

    public BaiduMapDelegate(Context context) {
        super(context);
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
        mapReady();
    }

    @Override
    protected ViewGroup host() {
        return mapView == null ? null : (ViewGroup) mapView.getParent();
    }

    @Override
    protected void moveCamera(MapLatLng to, float zoom) {
        if (mapView != null && to != null) {
            LatLng p = new LatLng(to.latitude, to.longitude);
            mapView.getMap().setMapStatus(zoom < 0 ? MapStatusUpdateFactory.newLatLng(p) : MapStatusUpdateFactory.newLatLngZoom(p, zoom));
        }
    }
}
