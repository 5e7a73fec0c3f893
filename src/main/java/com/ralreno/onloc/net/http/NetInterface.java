package com.ralreno.onloc.net.http;

import android.content.Context;
import android.util.Log;

import com.ralreno.onloc.net.NetConnectMan;

import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.StringUtils2;

/**
 * Synchronous calls to the onloc HTTP server (NetConnectMan.HTTP_ADDRESS, set from the server
 * config). A request is the JSON {"type": type, "mobile": account, ...params} sent as GBK; the
 * reply is {"status": "1" for success, "message": text, ...}, which becomes the struct's obj.
 */
public class NetInterface {
    public NetInterface(Context context) {
    }

    public NetInterfaceStatusDataStruct request(String type, JSONObject params) {
        NetInterfaceStatusDataStruct result = new NetInterfaceStatusDataStruct();
        result.setStatus("0");
        try {
            JSONObject body = params == null ? new JSONObject() : params;
            body.put("type", type);
            body.put("mobile", StringUtils2.normalizeMobile(AccountManager.getInstance().getAccount()));
            String reply = new HttpPostCoreJava().sendPost(NetConnectMan.HTTP_ADDRESS,
                    body.toString().getBytes("GBK"));
            JSONObject json = new JSONObject(reply.trim());
            result.setStatus(json.optString("status", "0"));
            result.setMessage(json.optString("message", null));
            result.setObj(json);
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "onloc request " + type + " failed", e);
        }
        return result;
    }
}
