package unnamed;

/** Listener for MapConfig location fixes. */
public abstract class MapOverlay {
	public abstract void locFinish(MapLatLng location);
}
