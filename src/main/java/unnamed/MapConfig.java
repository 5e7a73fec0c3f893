package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location for the app, on the system LocationManager (GPS and network providers). Listeners added
 * with start get every fix until stop; updates stop when the last listener goes.
 */
public class MapConfig {
	/** MAP_TYPE_GOOGLE: fixes come from the platform location service as they arrive. */
	public static String mapType = "MAP_TYPE_GOOGLE";
	private static MapConfig instance;
	private final List<MapOverlay> overlays = new ArrayList<MapOverlay>();
	private LocationManager lm;

	public static synchronized MapConfig getInstance() {
		if (instance == null) {
			instance = new MapConfig();
		}
		return instance;
	}

	private final LocationListener platformListener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			MapLatLng fix = new MapLatLng(loc, address(loc));
			for (MapOverlay o : new ArrayList<MapOverlay>(overlays)) {
				o.locFinish(fix);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private String address(Location loc) {
		try {
			List<Address> list = new Geocoder(MyApplication.getInstance(), Locale.getDefault()).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					sb.append(a.getAddressLine(i));
				}
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** Starts updates (context may be null: the application is used) and adds the listener. */
	public synchronized void start(Context context, MapOverlay overlay) {
		if (!overlays.contains(overlay)) {
			overlays.add(overlay);
		}
		if (lm == null) {
			lm = (LocationManager) (context == null ? MyApplication.getInstance() : context).getSystemService(Context.LOCATION_SERVICE);
			boolean requested = false;
			for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				try {
					if (lm.isProviderEnabled(p)) {
						lm.requestLocationUpdates(p, 5000, 0, platformListener, Looper.getMainLooper());
						requested = true;
					}
				} catch (SecurityException e) {
					Logger.error(AppConstants.LOG_TAG, "no location permission", e);
				}
			}
			if (!requested) {
				lm = null;
			}
		}
	}

	public synchronized void stop(MapOverlay overlay) {
		overlays.remove(overlay);
		if (overlays.isEmpty()) {
			release();
		}
	}

	public synchronized void release() {
		overlays.clear();
		if (lm != null) {
			lm.removeUpdates(platformListener);
			lm = null;
		}
	}

	public static boolean isGpsLocation(MapLatLng loc) {
		return loc.isGps();
	}

	public static boolean isNetworkLocation(MapLatLng loc) {
		return loc.isNetwork();
	}

	/** As the Baidu codes: 66 an offline fix, 167 a server failure, 63 a network failure, 62 no usable signal. */
	public static boolean isOfflineLocation(MapLatLng loc) {
		return loc.getLocType() == 66;
	}

	public static boolean isServerError(MapLatLng loc) {
		return loc.getLocType() == 167;
	}

	public static boolean isNetworkError(MapLatLng loc) {
		return loc.getLocType() == 63;
	}

	public static boolean isCriteriaError(MapLatLng loc) {
		return loc.getLocType() == 62;
	}
}
