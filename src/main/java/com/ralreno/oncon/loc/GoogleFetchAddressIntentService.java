/*
 * Turns one Location per request into a street address on the IntentService worker thread, then
 * reports back through a ResultReceiver that the caller supplies. The intent must carry the
 * Location under locationDataExtra and the receiver under receiverExtra;
 * GoogleLocation.fetchAddress builds such intents. At most one Address is asked for, and it is
 * sent under resultDataExtra with code 0. If the lookup fails or finds nothing, a null Address is
 * sent with code 1.
 */
package com.ralreno.oncon.loc;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralreno.oncon.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.AppConstants;

public class GoogleFetchAddressIntentService extends IntentService {

    /**
     * Intent and bundle keys that callers must use to build the request and to read the reply.
     */
    public static final String receiverExtra = AppConstants.packageName + ".RECEIVER";
    public static final String resultDataExtra = AppConstants.packageName + ".RESULT_DATA_KEY";
    public static final String locationDataExtra = AppConstants.packageName + ".LOCATION_DATA_EXTRA";

    /**
     * Taken afresh from each intent before any result is sent; sendResult needs it to be non-null.
     */
    protected ResultReceiver resultReceiver;

    public GoogleFetchAddressIntentService(){
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        Location location = intent.getParcelableExtra(locationDataExtra);

        resultReceiver = intent.getParcelableExtra(receiverExtra);

        List<Address> addresses = null;
        String errorMessage = "";

        try {
            // A max result count of 1 is enough, since only the first match is used below.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1
            );

            // Get just a single address.
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            Log.e("google",errorMessage,ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e("google",errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            // Keeps an earlier I/O or bad-coordinate message instead of replacing it with the
            // not-found text.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e("google",errorMessage);
            }
            Log.i("google",getString(R.string.address_found));
            // Code 1 with a null Address marks failure, so the receiver must check for null.
            sendResult(1,null);
        } else {
            android.location.Address address = addresses.get(0);
            Log.i("google",getString(R.string.address_found));
            sendResult(0, address);
        }
    }

    private void sendResult(int resultCode, Address address) {
        Bundle bundle = new Bundle();
        // putParcelable takes null, so on failure the key maps to null and the reader still gets
        // null.
        bundle.putParcelable(resultDataExtra, address);

        resultReceiver.send(resultCode,bundle);
    }
}
