package com.ralreno.oncon.service;

import android.content.Intent;

import unnamed.AccountManager;
import unnamed.SyncTaskRunner;

/** Synchronises the enterprise address book of the signed-in user, then stops. */
public class SynService extends BaseService {
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (running) {
            return START_NOT_STICKY;
        }
        running = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    SyncTaskRunner.sync(AccountManager.getInstance().getSyncState(), AccountManager.getInstance().getUserId());
                } finally {
                    running = false;
                    stopSelf(startId);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
