package com.ralreno.oncon.api.core.sip.http;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.AppConstants;
import unnamed.Logger;

/** The network query of a mobile: the request body is {"mobile"}, the answer {"status", "network"} (3g, 4g, wifi...). */
public class NetworkGetManager {
    private final String mobile;
    private String status;
    private String network;

    public NetworkGetManager(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("mobile", mobile).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public void response(InputStream in) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            status = json.optString("status");
            network = json.optString("network");
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    public String getStatus() {
        return status;
    }

    public String getNetwork() {
        return network;
    }
}
