package com.ralreno.onloc.net.http;

import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.busi.BusiDealService;

import org.json.JSONObject;

/**
 * Runs one onloc call off the UI thread for a screen and hands the result to the listener, on
 * the worker thread.
 */
public class NetInterfaceWithUI {

    public interface NetInterfaceListener {
        void finish(NetInterfaceStatusDataStruct statusData);
    }

    private final BaseActivity activity;
    private final NetInterfaceListener listener;

    public NetInterfaceWithUI(BaseActivity activity, NetInterfaceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void dealLocRule() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.finish(new BusiDealService(activity).dealLocRule());
            }
        }).start();
    }

    /** Success carries the stored choice ("1" accept, "2" refuse) as the message. */
    public void mobileLocAuthGet() {
        request("mobileLocAuthGet", new JSONObject());
    }

    public void mobileLocAuthUpload(String auth) {
        JSONObject params = new JSONObject();
        try {
            params.put("auth", auth);
        } catch (Exception e) {
            // a String value can't fail
        }
        request("mobileLocAuthUpload", params);
    }

    private void request(final String type, final JSONObject params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.finish(new NetInterface(activity).request(type, params));
            }
        }).start();
    }
}
