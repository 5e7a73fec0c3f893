package unnamed;

import java.util.List;

/** A planned transit route: its points, length in metres and duration in seconds. */
public class TransitRoute {
    public SearchError.ErrorCode error;
    public List<MapLatLng> points;
    public int distance;
    public int duration;
}
