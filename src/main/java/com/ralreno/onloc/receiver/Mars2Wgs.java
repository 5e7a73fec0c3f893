package com.ralreno.onloc.receiver;

/**
 * GCJ-02 ("火星") coordinates back to WGS-84, the inverse of Wgs2Mars: the offset at the guess is
 * taken off again until it settles.
 */
public class Mars2Wgs {

	/** "lon,lat" in GCJ-02 to "lon,lat;" in WGS-84 (5 decimals); empty for an empty input. */
	public static String latlon02To84(String latlon) {
		if (latlon == null || "".equals(latlon.trim()) || latlon.indexOf(",") == -1) {
			return "";
		}
		String[] p = latlon.trim().replace(";", "").split(",");
		double lon = Double.parseDouble(p[0]), lat = Double.parseDouble(p[1]);
		double wLon = lon, wLat = lat;
		for (int i = 0; i < 10; i++) {
			double[] g = Wgs2Mars.convert(wLon, wLat);
			wLon -= g[0] - lon;
			wLat -= g[1] - lat;
		}
		return Wgs2Mars.df.format(wLon) + "," + Wgs2Mars.df.format(wLat) + ";";
	}
}
