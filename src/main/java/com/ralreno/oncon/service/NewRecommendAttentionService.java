/*
 * On each start with a network available, a background thread reads the value stored under the
 * user's mobile number, which is taken in onCreate. It runs a RecommendAttentionTask when that
 * value is empty or is a millisecond time at least a day old. stopSelf is called right after the
 * thread starts, without waiting for it.
 */
package com.ralreno.oncon.service;

import android.content.Intent;
import android.os.IBinder;

import com.ralreno.oncon.application.MyApplication;

import unnamed.AccountManager;
import unnamed.NetworkChecker;
import unnamed.RecommendAttentionTask;
import unnamed.StringUtils2;

/**
 * 负责重新获取最新推荐关注列表信息
 */
public class NewRecommendAttentionService extends BaseService {

    NetworkChecker configChecker;
    String mobileNumber;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mobileNumber = AccountManager.getInstance().getMobile();
        configChecker = new NetworkChecker(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (configChecker.isNetworkAvailable()) {
            new Thread() {
                public void run() {
                    String recommendAttentionData = MyApplication.getInstance().preferences.getValue(mobileNumber);
                    if (StringUtils2.isEmpty(recommendAttentionData)) {
                        new RecommendAttentionTask().execute();
                    } else {
                        long lastRetrieveTime = Long.valueOf(recommendAttentionData);
                        // 24 * 3600 * 1000 = 86400000 ms, one day. The product fits in an int, so
                        // it does not overflow.
                        if (System.currentTimeMillis() - lastRetrieveTime >= 24 * 3600 * 1000) {
                            new RecommendAttentionTask().execute();
                        }
                    }
                }
            }.start();
        }
        stopSelf();
    }
}
