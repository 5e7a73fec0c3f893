package com.ralreno.oncon.service;

import android.content.Intent;

/** Personal (phone) contact cloud sync of the session; stopped on logout. */
public class SyncPersonalContactService extends BaseService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
