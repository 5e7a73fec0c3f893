package unnamed;

/** A place near a fix: id, name and rank. */
public class PoiInfo {
	private final String id;
	private final String name;
	private final double rank;

	public PoiInfo(String id, String name, double rank) {
		this.id = id;
		this.name = name;
		this.rank = rank;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getRank() {
		return rank;
	}
}
