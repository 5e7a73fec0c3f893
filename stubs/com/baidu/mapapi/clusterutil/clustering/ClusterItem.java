// Stand-in for the Baidu map clustering demo's ClusterItem, in the modified form the app implements (map-neutral Object types).
package com.baidu.mapapi.clusterutil.clustering;

public interface ClusterItem {
    Object getPosition();

    Object getBitmapDescriptor();

    Object getBitmapDescriptorOnClick();
}
