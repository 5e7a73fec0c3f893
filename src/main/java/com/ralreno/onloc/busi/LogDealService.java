package com.ralreno.onloc.busi;

import android.content.Context;

import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.preferences.PreferencesMan;

/** Log requests pushed by the server (TLV 2222 = 7001). */
public class LogDealService {
    private final Context context;

    public LogDealService(Context context) {
        this.context = context;
    }

    /** Fetches the server's log-fetch record and keeps it. */
    public void getLogFetchRecord() {
        NetInterfaceStatusDataStruct item = new NetInterface(context).request("logFetchRecord", null);
        if ("1".equals(item.getStatus())) {
            PreferencesMan.getInstance(context).saveData("logFetchRecord", item.getMessage());
        }
    }
}
