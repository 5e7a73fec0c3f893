// Stand-in for android-maps-utils' ClusterItem, in the modified form the app implements (a map-neutral position).
package com.google.maps.android.clustering;

public interface ClusterItem {
    Object getPosition();
}
