package com.ralreno.onloc.busi;

import com.ralreno.oncon.application.MyApplication;

import unnamed.AppLifecycleManager;

/** The periodic check: with a rule, locating must be running; the phone's state is reported. */
public class ScheduledScanningService {
    private static ScheduledScanningService instance;

    public static synchronized ScheduledScanningService getInstance() {
        if (instance == null) {
            instance = new ScheduledScanningService();
        }
        return instance;
    }

    public void startScanning() {
        MyApplication app = MyApplication.getInstance();
        if (app.preferences.getLocationRule() != null) {
            AppLifecycleManager.startOnLocService(app);
        }
        new BusiDealService(app).uploadMobileStatus();
    }
}
