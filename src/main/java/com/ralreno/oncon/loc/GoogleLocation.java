/*
 * Runs one shared Google Play services client that tracks the device's location and turns each fix
 * into an Address. The private constructor builds the client, sets up a high-accuracy request, and
 * checks whether device settings meet it, prompting through the top activity when a fix is needed.
 * startLocating stores the callback and connects. onConnected uses the cached fix and then asks
 * for updates, and each fix is sent to GoogleFetchAddressIntentService. The reply comes back
 * through AddressResultReceiver, which passes the latest location and address to the stored
 * callback. stopLocating removes updates, disconnects and drops the callback.
 */
package com.ralreno.oncon.loc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class GoogleLocation implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static GoogleLocation instance;
    private static final Object instanceLock = new Object();

    public static GoogleLocation getInstance() {
        // The null check is repeated inside the lock so that two threads racing here build only
        // one instance.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new GoogleLocation();
                }
            }
        }
        return instance;
    }

    /**
     * Built once from the application context, so it is not tied to any activity's lifetime.
     */
    GoogleApiClient apiClient;
    LocationRequest locationRequest;

    private AddressResultReceiver addressReceiver;

    /**
     * Latest fix, from getLastLocation on connect or from each update; it stays null until a fix
     * is known.
     */
    public Location lastLocation;

    /**
     * Set by startLocating and cleared by stopLocating, so address replies that arrive after a
     * stop reach no one.
     */
    private AddressCallback listener;

    public static interface AddressCallback {
        void onAddressResolved(Location lastLoc,Address addr);
    }

    /**
     * createLocationRequest must run before checkLocationSettings, because the settings request is
     * built from locationRequest.
     */
    private GoogleLocation() {
        buildApiClient();
        createLocationRequest();
        checkLocationSettings();
    }

    public void buildApiClient() {
        // Repeated calls keep the existing client instead of building a second one.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(MyApplication.getInstance())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
        }
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Updates are asked for about every 5000 ms, but are accepted as often as every 3000 ms
        // when fixes come sooner.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient,
                builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Only RESOLUTION_REQUIRED is handled; success and every other code leave things
                // as they are.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
                            // With no foreground activity the settings dialog cannot be shown, so
                            // the prompt is skipped; code 1001 marks the reply in that activity's
                            // onActivityResult.
                            if(activity != null)
                                status.startResolutionForResult(activity, 1001);
                        } catch (IntentSender.SendIntentException e) {
                            //ignore
                        }
                        break;
                }
            }
        });
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void requestLocationUpdates() {
        Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
        if(activity != null) {
            // Fine permission is checked first. If it is missing, only it is requested, with code
            // 10, and no updates start in this call; the next start happens only on a later
            // onConnected.
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        10);
            } else if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        10);
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        apiClient, locationRequest, this);
            }
        } else {
            // With no current activity, updates are requested only when a location permission
            // is already granted.
            if (ContextCompat.checkSelfPermission(MyApplication.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MyApplication.getInstance(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        apiClient, locationRequest, this);
            }
        }
    }

    /**
     * Always replaces the callback, but connects only when the client is neither connected nor
     * connecting, so a repeat call just swaps the listener.
     */
    public void startLocating(int level,AddressCallback _listener) {
        listener = _listener;
        if(apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    public void stopLocating() {
        if (apiClient != null && apiClient.isConnected()) {
            // Updates are removed before disconnecting, because the removal goes through the
            // connected client.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,this);
            apiClient.disconnect();
        }
        listener = null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // This is null when no fix is cached; the first address then waits for the first update.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if(lastLocation != null) {
            fetchAddress(lastLocation);
        }

        // Runs even when no cached fix was found, so updates still begin.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        fetchAddress(lastLocation);
    }

    protected void fetchAddress(Location location) {
        // One receiver is reused for all requests. new Handler() binds it to the looper of the
        // thread that first calls this, so replies are delivered on that thread.
        if(addressReceiver == null) {
            addressReceiver = new AddressResultReceiver(new Handler());
        }

        // Started from the application context, so geocoding does not depend on a live activity.
        Intent intent = new Intent(MyApplication.getInstance(),GoogleFetchAddressIntentService.class);
        intent.putExtra(GoogleFetchAddressIntentService.receiverExtra, addressReceiver);
        intent.putExtra(GoogleFetchAddressIntentService.locationDataExtra, location);

        MyApplication.getInstance().startService(intent);
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * An inner class, not static, so it can read the singleton's listener and lastLocation.
     */
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The result code is not checked; a failed lookup shows up only as a null address.
            Address address = resultData.getParcelable(GoogleFetchAddressIntentService.resultDataExtra);
            if(address != null) {
                address.getLocality();
                address.getAdminArea();
                address.getPostalCode();
                address.getCountryCode();
                System.out.println("aaaaa");

                List<String> addresses = new ArrayList<String>();// 收集地址列表
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    addresses.add(address.getAddressLine(i));
                }
            }

            if(listener != null) {
                // Passes lastLocation as it is at delivery time. If another update came in
                // meanwhile, this may be newer than the location that was geocoded.
                listener.onAddressResolved(lastLocation, address);
            }
        }
    }
}
