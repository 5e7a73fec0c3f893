// Stand-in for appolica interactive-info-window's MapInfoWindowFragment: a plain fragment holding a GoogleMap (no rendering) sized to its view.
package com.appolica.interactiveinfowindow.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;

public class MapInfoWindowFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public interface OnMapReadyCallback {
        void onMapReady(GoogleMap map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout v = new FrameLayout(getActivity()) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                map.setSize(w, h);
            }
        };
        return v;
    }

    /** The map, handed to the callback at once (nothing loads). */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
