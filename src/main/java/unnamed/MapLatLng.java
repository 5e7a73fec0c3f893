package unnamed;

import android.location.Location;
import android.location.LocationManager;

/** One location fix from MapConfig. */
public class MapLatLng {
	public double latitude;
	public double longitude;
	private final float radius;
	private final long time;
	private final String provider;
	private String addrStr;
	private double altitude;
	private float direction;
	private float speed;
	private int satellites;

	/** A point set with setLatitude/setLongitude (no fix behind it). */
	public MapLatLng() {
		radius = 0;
		time = System.currentTimeMillis();
		provider = null;
		addrStr = "";
	}

	public MapLatLng(Location loc, String addrStr) {
		latitude = loc.getLatitude();
		longitude = loc.getLongitude();
		radius = loc.getAccuracy();
		time = loc.getTime();
		provider = loc.getProvider();
		this.addrStr = addrStr == null ? "" : addrStr;
		speed = loc.getSpeed();
		altitude = loc.getAltitude();
		direction = loc.getBearing();
		satellites = loc.getExtras() == null ? 0 : loc.getExtras().getInt("satellites");
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Speed in km/h (0 without one). */
	public float getSpeed() {
		return speed * 3.6f;
	}

	/** Satellites used for a GPS fix (0 when the provider tells none). */
	public int getSatelliteNumber() {
		return satellites;
	}

	public double getAltitude() {
		return altitude;
	}

	/** Heading in degrees. */
	public float getDirection() {
		return direction;
	}

	/** The mobile network operator (from the phone), "" without one. */
	public String getOperators() {
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) com.ralreno.oncon.application.MyApplication
				.getInstance().getSystemService(android.content.Context.TELEPHONY_SERVICE);
		return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
	}

	/** A description of the place: its address. */
	public String getLocationDescribe() {
		return addrStr;
	}

	/** Places around the fix; the platform locator names none. */
	public java.util.List<PoiInfo> getPoiList() {
		return null;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** The fix time as "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date(time));
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddress(String address) {
		addrStr = address == null ? "" : address;
	}

	/** As the Baidu location codes: 61 a GPS fix, 161 a network fix, 0 otherwise. */
	public int getLocType() {
		return isGps() ? 61 : isNetwork() ? 161 : 0;
	}

	boolean isGps() {
		return LocationManager.GPS_PROVIDER.equals(provider);
	}

	boolean isNetwork() {
		return LocationManager.NETWORK_PROVIDER.equals(provider);
	}
}
