package com.ralreno.oncon.service;

import android.content.Intent;

/** Watches the phone's contacts for changes while running (started and stopped with the session). */
public class SyncContactChangeService extends BaseService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
