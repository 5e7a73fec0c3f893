/*
 * A process-wide singleton that holds the server endpoints and runs a UDP push channel. startUdp
 * opens one socket and two daemon threads that share it: one sends a periodic heartbeat, and the
 * other receives datagrams from the push host and rebroadcasts them as intents. stopUdp closes the
 * socket, which ends both loops, and clears the field so a later startUdp can join again. Both
 * methods are synchronized on the instance, so a start and a stop never interleave.
 */
package com.ralreno.onloc.net;

import android.content.Intent;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.receiver.OnLocReceiver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.StringUtils2;

//包含网络通信
public class NetConnectMan {

    public static String HTTP_ADDRESS = "http://data.example";//网络通讯URL
    public static String UPLOAD_URL = "http://upload.example/fileSys/uploadFile?id=";

    // the push server; the server config's UDP_HOST and UDP_PORT replace them
    public static String UDP_HOST = "203.0.113.10";
    public static int UDP_PORT = 9504;
    /**
     * One minute, in milliseconds.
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

    private static NetConnectMan instance;
    private DatagramSocket socket;

    public static synchronized NetConnectMan getInstance() {
        if (instance == null) {
            instance = new NetConnectMan();
        }
        return instance;
    }

    /**
     * Joins the UDP push: a heartbeat (the mobile, GBK) goes to UDP_HOST:UDP_PORT every
     * HEART_BEAT_INTERVAL, and each datagram received (an ext-msg text) is broadcast to
     * OnLocReceiver as BROAD_ONCON_APP_MSG with extra "msg".
     */
    public synchronized void startUdp(MyApplication app) {
        // Returns early if already joined or if no host is set, so repeated calls create only one
        // socket.
        if (socket != null || StringUtils2.isEmpty(UDP_HOST)) {
            return;
        }
        this.app = app;
        try {
            // Host and port are resolved once here, so changing UDP_HOST or UDP_PORT after joining
            // does not affect this socket.
            final InetAddress host = InetAddress.getByName(UDP_HOST);
            final DatagramSocket s = new DatagramSocket();
            final int port = UDP_PORT;
            socket = s;
            Thread heartbeat = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The mobile is read again on each round, so a change of account takes effect
                    // at the next heartbeat. After a send failure the thread waits one more
                    // interval before retrying. It stops once the socket is closed or the sleep is
                    // interrupted.
                    while (!s.isClosed()) {
                        try {
                            byte[] b = StringUtils2.normalizeMobile(AccountManager.getInstance().getMobile()).getBytes("GBK");
                            s.send(new DatagramPacket(b, b.length, host, port));
                            Thread.sleep(HEART_BEAT_INTERVAL);
                        } catch (Exception e) {
                            if (s.isClosed()) {
                                return;
                            }
                            try {
                                Thread.sleep(HEART_BEAT_INTERVAL);
                            } catch (InterruptedException ie) {
                                return;
                            }
                        }
                    }
                }
            }, "onloc-heartbeat");
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    // One buffer is reused for every packet, and a datagram longer than 2048 bytes
                    // is cut off at that size.
                    byte[] buf = new byte[2048];
                    while (!s.isClosed()) {
                        try {
                            DatagramPacket p = new DatagramPacket(buf, buf.length);
                            s.receive(p);
                            // Packets from any other address are dropped.
                            if (!host.equals(p.getAddress())) {
                                continue;
                            }
                            Intent intent = new Intent(getApp(), OnLocReceiver.class);
                            intent.setAction(OnLocReceiver.BROAD_ONCON_APP_MSG);
                            // Only p.getLength() bytes are decoded, so leftover bytes from a
                            // longer earlier packet are not included.
                            intent.putExtra("msg", new String(p.getData(), 0, p.getLength(), "GBK"));
                            getApp().sendBroadcast(intent);
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            }, "onloc-push");
            // Daemon threads do not keep the process alive.
            heartbeat.setDaemon(true);
            receiver.setDaemon(true);
            heartbeat.start();
            receiver.start();
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "onloc push not joined", e);
        }
    }

    /**
     * Closing the socket unblocks receive and makes both loops exit.
     */
    public synchronized void stopUdp() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

}
