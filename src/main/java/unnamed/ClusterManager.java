package unnamed;

import android.content.Context;
import android.location.Location;

import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.locqry.LocInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The people's markers on a CustomMapView. With clustering on, items within CLUSTER_METRES of a
 * set's first item join that set, and a set of at least the minimum size shows as one marker; one
 * item can be selected (its marker drawn as clicked). Taps on markers come in through click().
 */
public class ClusterManager<T extends LocInfo> {
    private static final float CLUSTER_METRES = 100;
    private final CustomMapView mapView;
    private final List<T> items = new ArrayList<T>();
    private int selectedIndex = -1;
    private boolean clusterEnabled = true;
    private int minClusterSize = 4;
    private ClusterClickListener<T> clusterClickListener;
    private ClusterItemClickListener<T> clusterItemClickListener;

    public interface ClusterClickListener<T> {
        boolean onClusterClick(ClusterItemSet<T> cluster);
    }

    public interface ClusterItemClickListener<T> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, CustomMapView mapView) {
        this.mapView = mapView;
    }

    public void setOnClusterClickListener(ClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(ClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void setClusterEnabled(boolean enabled) {
        clusterEnabled = enabled;
    }

    public void setMinClusterSize(int size) {
        minClusterSize = size;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
        mapView.clearMarkers();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public T getSelectedItem() {
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public void select(T item) {
        selectedIndex = items.indexOf(item);
        refresh();
    }

    public void unselect(T item) {
        if (item != null && items.indexOf(item) == selectedIndex) {
            selectedIndex = -1;
        }
    }

    /** The sets the items fall into (each item alone when clustering is off). */
    public List<ClusterItemSet<T>> getClusters() {
        List<ClusterItemSet<T>> sets = new ArrayList<ClusterItemSet<T>>();
        float[] d = new float[1];
        for (T item : items) {
            ClusterItemSet<T> home = null;
            for (ClusterItemSet<T> set : sets) {
                T first = set.getItems().get(0);
                Location.distanceBetween(first.latitude, first.longitude, item.latitude, item.longitude, d);
                if (clusterEnabled && d[0] <= CLUSTER_METRES) {
                    home = set;
                    break;
                }
            }
            if (home == null) {
                home = new ClusterItemSet<T>();
                sets.add(home);
            }
            home.getItems().add(item);
        }
        return sets;
    }

    /** Draws one marker per item, or per set of at least the minimum size. */
    public void refresh() {
        List<LocInfo> shown = new ArrayList<LocInfo>();
        for (ClusterItemSet<T> set : getClusters()) {
            if (set.getItems().size() >= Math.max(minClusterSize, 2)) {
                shown.add(set.getItems().get(0));
            } else {
                shown.addAll(set.getItems());
            }
        }
        mapView.showLocInfos(shown, getSelectedItem());
    }

    /** A tap on the marker of the item: its set when that shows as one marker, else the item. */
    public boolean click(T item) {
        for (ClusterItemSet<T> set : getClusters()) {
            if (set.getItems().contains(item) && set.getItems().size() >= Math.max(minClusterSize, 2)) {
                return clusterClickListener != null && clusterClickListener.onClusterClick(set);
            }
        }
        return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
    }
}
