// Stand-in for Play services' LocationServices: the fused provider and the settings check hand on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS for high accuracy when it is on, else the network provider, else none. */
    static String provider(LocationManager lm, int priority) {
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
    }

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> active = new HashMap<LocationListener, android.location.LocationListener>();

        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            String p = provider(lm, LocationRequest.PRIORITY_HIGH_ACCURACY);
            try {
                return p == null ? null : lm.getLastKnownLocation(p);
            } catch (SecurityException e) {
                return null;
            }
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager lm = manager(client);
            String p = provider(lm, request.priority);
            if (p == null) {
                return;
            }
            android.location.LocationListener platform = new android.location.LocationListener() {
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
            removeLocationUpdates(client, listener);
            active.put(listener, platform);
            lm.requestLocationUpdates(p, request.fastestInterval, 0, platform, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platform = active.remove(listener);
            if (platform != null) {
                manager(client).removeUpdates(platform);
            }
        }
    }

    public static class SettingsApi {
        /** Satisfied when a provider the requests can use is on; otherwise a resolution is required. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager lm = manager(client);
            int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            for (LocationRequest r : request.requests) {
                priority = Math.min(priority, r.priority);
            }
            boolean ok = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    : provider(lm, priority) != null;
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(ok
                    ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
        }
    }
}
