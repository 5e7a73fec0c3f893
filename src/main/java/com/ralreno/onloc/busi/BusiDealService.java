package com.ralreno.onloc.busi;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.preferences.PreferencesMan;
import com.ralreno.onloc.receiver.LocationRule;
import com.ralreno.onloc.receiver.OnLocService;

import org.json.JSONObject;

import unnamed.NetworkChecker;

/**
 * The business side of the onloc pushes and of the service start: each call asks the onloc
 * server and keeps what it answers (the rule in MyApplication.preferences, the rest in PreferencesMan).
 */
public class BusiDealService {
    private final Context context;
    private final NetInterface net;

    public BusiDealService(Context context) {
        this.context = context;
        this.net = new NetInterface(context);
    }

    /** Fetches the rule {dayStartTime, dayEndTime, interval ms}, stores it and restarts locating. */
    public NetInterfaceStatusDataStruct dealLocRule() {
        NetInterfaceStatusDataStruct item = net.request("locRuleGet", null);
        if ("1".equals(item.getStatus())) {
            JSONObject json = (JSONObject) item.getObj();
            MyApplication.getInstance().preferences.setLocationRule(new LocationRule(
                    json.optString("dayStartTime"), json.optString("dayEndTime"),
                    json.optInt("interval")));
            if (OnLocService.mDemoService != null) {
                OnLocService.mDemoService.startLocation();
            }
        }
        return item;
    }

    public boolean mobileOpenAccount(String account) {
        JSONObject params = new JSONObject();
        try {
            params.put("account", account);
        } catch (Exception e) {
            // a String value can't fail
        }
        return "1".equals(net.request("mobileOpenAccount", params).getStatus());
    }

    /** The administrator stopped this phone's locating: the rule is dropped. */
    public void dealLocCancel() {
        MyApplication.getInstance().preferences.setLocationRule(null);
        if (OnLocService.mDemoService != null) {
            OnLocService.mDemoService.mLocationMan.stopLoc();
        }
    }

    public void dealLocImmediate() {
        if (OnLocService.mDemoService != null) {
            OnLocService.mDemoService.mLocationMan.requestLocation(true);
        }
    }

    public boolean dealCustTemplate() {
        return fetch("custTemplateGet");
    }

    public NetInterfaceStatusDataStruct dealInfoCollTemplate() {
        return fetchItem("infoCollTemplateGet");
    }

    public NetInterfaceStatusDataStruct dealCustomerInfoValidate() {
        return fetchItem("customerInfoValidateGet");
    }

    public void dealNoticeGet() {
        fetch("noticeGet");
    }

    public boolean dealNewAttendance() {
        return fetch("attendanceRuleGet");
    }

    public boolean dealproductGroupGet() {
        return fetch("productGroupGet");
    }

    public boolean dealProductDirectorTemplate() {
        return fetch("productDirectorTemplateGet");
    }

    /** Sends the phone's model and system version. */
    public void dealMobileLogPost() {
        JSONObject params = new JSONObject();
        try {
            params.put("model", Build.MODEL);
            params.put("sdk", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            // plain values can't fail
        }
        net.request("mobileLogPost", params);
    }

    /** Sends whether GPS is on and the network is up. */
    public void uploadMobileStatus() {
        JSONObject params = new JSONObject();
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            params.put("gps", lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0");
            params.put("network", new NetworkChecker(context).isNetworkAvailable() ? "1" : "0");
        } catch (Exception e) {
            // plain values can't fail
        }
        net.request("mobileStatusUpload", params);
    }

    private boolean fetch(String type) {
        return "1".equals(fetchItem(type).getStatus());
    }

    private NetInterfaceStatusDataStruct fetchItem(String type) {
        NetInterfaceStatusDataStruct item = net.request(type, null);
        if ("1".equals(item.getStatus())) {
            PreferencesMan.getInstance(context).saveData(type, item.getMessage());
        }
        return item;
    }
}
