package com.ralreno.onloc.receiver;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/** Locating by the GPS receiver alone, with the last GPS fix as the answer until a new one comes. */
public class GoogleGPSBuilder {
    public interface OfflineLocationListener {
        void offlineLocation(Location loc);
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean isGPSOpen(Context context) {
        return manager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Asks GPS for fixes for the listener; the cached last fix, if any, goes to offline at once. */
    public static void getLocation(Context context, LocationListener listener, OfflineLocationListener offline) {
        LocationManager lm = manager(context);
        try {
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null && offline != null) {
                offline.offlineLocation(last);
            }
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            if (offline != null) {
                offline.offlineLocation(null);
            }
        }
    }

    public static void removeLocationListener(Context context, LocationListener listener) {
        manager(context).removeUpdates(listener);
    }
}
