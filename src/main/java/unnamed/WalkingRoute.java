package unnamed;

import java.util.List;

/** A planned walking route: its points, length in metres and duration in seconds. */
public class WalkingRoute {
    public SearchError.ErrorCode error;
    public List<MapLatLng> points;
    public int distance;
    public int duration;
}
