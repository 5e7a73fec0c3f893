package com.ralreno.onloc.activity;

import android.content.Context;
import android.location.LocationManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.NetworkChecker;

/** Whether GPS and the network are on, and when the last fix was made. */
public class DeviceStatusActivity extends OnlocTextActivity {
    @Override
    protected int titleRes() {
        return R.string.w_title_device_status;
    }

    @Override
    protected String text() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean net = new NetworkChecker(this).isNetworkAvailable();
        return getString(R.string.w_device_status_text, getString(gps ? R.string.w_on : R.string.w_off),
                getString(net ? R.string.w_on : R.string.w_off),
                MyApplication.getInstance().preferences.getBdLocTime());
    }
}
