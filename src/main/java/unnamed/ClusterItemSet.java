package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Items of a ClusterManager that lie so close together that the map shows them as one marker. */
public class ClusterItemSet<T> {
    private final List<T> items = new ArrayList<T>();

    public List<T> getItems() {
        return items;
    }
}
