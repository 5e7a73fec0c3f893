package com.ralreno.onloc.receiver;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.entry.LocationInfo;
import com.ralreno.onloc.net.http.NetInterface;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs the location client by the stored rule and uploads every fix it reports.
 */
public class LocationMan {
    public LocaClient mLocaClient;
    private final Context context;

    private final LocListener uploader = new LocListener() {
        @Override
        public void onReceiveLocation(final LocationInfo info) {
            if ("0".equals(info.getLocationStatus())) {
                MyApplication.getInstance().preferences.setBdLocTime(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("latitude", info.getLatitude());
                        params.put("longitude", info.getLongitude());
                        params.put("accuracy", info.getAccuracy());
                        params.put("locType", info.getType());
                        params.put("locationStatus", info.getLocationStatus());
                        params.put("locationStatusErrorDesc", info.getLocationStatusErrorDesc());
                        params.put("submitTime", info.getSubmitTime());
                    } catch (Exception e) {
                        // plain values can't fail
                    }
                    new NetInterface(context).request("locationUpload", params);
                }
            }).start();
        }
    };

    public LocationMan(Context context) {
        this.context = context;
        mLocaClient = new OnlocLocClient(context);
        mLocaClient.onCreate();
    }

    /** Starts the client with the rule's interval and asks for a first fix; no rule, no start. */
    public void init() {
        LocationRule rule = MyApplication.getInstance().preferences.getLocationRule();
        if (rule == null) {
            return;
        }
        mLocaClient.addLocListener(uploader, "upload");
        mLocaClient.setScanSpan(rule.getInterval());
        mLocaClient.onStart();
        mLocaClient.requestLocation(false);
    }

    public void stopLoc() {
        mLocaClient.onStop();
    }

    public boolean requestLocation(boolean flag) {
        return mLocaClient.requestLocation(flag);
    }
}
