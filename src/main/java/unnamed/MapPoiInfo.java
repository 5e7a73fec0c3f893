package unnamed;

/** One place found by PoiSearch. */
public class MapPoiInfo {
    public String name;
    public String address;
    public MapLatLng latLng;
}
