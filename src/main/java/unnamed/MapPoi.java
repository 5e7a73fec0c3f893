package unnamed;

import java.util.List;

/** A page of PoiSearch results; error is NO_ERROR or RESULT_NOT_FOUND. */
public class MapPoi {
    public SearchError.ErrorCode error;
    private final List<MapPoiInfo> pois;

    public MapPoi(SearchError.ErrorCode error, List<MapPoiInfo> pois) {
        this.error = error;
        this.pois = pois;
    }

    public List<MapPoiInfo> getPois() {
        return pois;
    }
}
