package com.ralreno.onloc.receiver;

import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/** While started, sends OnLocReceiver.LOC_ACTION every span milliseconds. */
public class LocDaemonThread {
    private static LocDaemonThread instance;
    private Thread thread;

    public static synchronized LocDaemonThread getInstance() {
        if (instance == null) {
            instance = new LocDaemonThread();
        }
        return instance;
    }

    public synchronized void startThread(final int span) {
        stopThread();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(span);
                    } catch (InterruptedException e) {
                        return;
                    }
                    Intent intent = new Intent(MyApplication.getInstance(), OnLocReceiver.class);
                    intent.setAction(OnLocReceiver.LOC_ACTION);
                    MyApplication.getInstance().sendBroadcast(intent);
                }
            }
        }, "LocDaemonThread");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopThread() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
