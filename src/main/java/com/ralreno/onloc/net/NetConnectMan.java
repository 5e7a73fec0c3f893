package com.ralreno.onloc.net;

import com.ralreno.oncon.application.MyApplication;

//包含网络通信
public class NetConnectMan {

    public static String HTTP_ADDRESS = "http://data.example";//网络通讯URL
    public static String UPLOAD_URL = "http://upload.example/fileSys/uploadFile?id=";

    public static final String UDP_HOST = "203.0.113.10";
    public static final int UDP_PORT = 9504;
    /**
     * Milliseconds: 60000, one minute.
     */
    public static final int HEART_BEAT_INTERVAL = 1000 * 60;
    private String imei = "000000000000000";
    private MyApplication app;

    public MyApplication getApp() {
        return app;
    }

    public String getImei() {
        return imei;
    }

}
