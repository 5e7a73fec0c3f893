package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Periodic location reporting of the signed-in user: each fix (every intervalMillis) is sent as
 * request "report_location" {userid, state, token, lat, lng, time}.
 */
public class LocationHelper {
    public static long intervalMillis = 5 * 60 * 1000L;
    private static String state;
    private static String userId;
    private static String token;
    private static String reportUrl;

    public static void init(Context context, String url, String user, String key) {
        reportUrl = url;
    }

    public static void setUserId(String loginState) {
        state = loginState;
    }

    public static void setCredentials(String uid, String sessionToken) {
        userId = uid;
        token = sessionToken;
    }

    public static void start(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        try {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, intervalMillis, 0, new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                ServiceClient.request("report_location", new JSONObject().put("userid", userId)
                                        .put("state", state).put("token", token).put("url", reportUrl)
                                        .put("lat", location.getLatitude()).put("lng", location.getLongitude())
                                        .put("time", location.getTime()), 30000);
                            } catch (Exception e) {
                                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                            }
                        }
                    }.start();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, "location updates unavailable: " + e.getMessage(), e);
        }
    }
}
