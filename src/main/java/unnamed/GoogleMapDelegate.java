package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/** CustomMapView's delegate for the Google map (in an appolica MapInfoWindowFragment). */
public class GoogleMapDelegate extends BaseMapDelegate {
    public GoogleMap googleMap;
    private MapInfoWindowFragment fragment;

    public GoogleMapDelegate(Context context) {
        super(context);
    }

    public void setMapFragment(MapInfoWindowFragment fragment) {
        this.fragment = fragment;
        fragment.getMapAsync(new MapInfoWindowFragment.OnMapReadyCallback() {
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                mapReady();
            }
        });
    }

    @Override
    protected ViewGroup host() {
        return fragment == null ? null : (ViewGroup) fragment.getView();
    }

    @Override
    protected void moveCamera(MapLatLng to, float zoom) {
        if (googleMap != null && to != null) {
            LatLng p = new LatLng(to.latitude, to.longitude);
            googleMap.moveCamera(zoom < 0 ? CameraUpdateFactory.newLatLng(p) : CameraUpdateFactory.newLatLngZoom(p, zoom));
        }
    }
}
