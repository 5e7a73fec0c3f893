/*
 * On each start, this job hands its JobParameters to a Handler on the looper of the thread that
 * built the service. That Handler finishes the job with a reschedule request and starts this same
 * class as a plain service, whose onStartCommand returns START_STICKY. onStartJob returns true
 * because the job ends later, in the handler. onStopJob drops pending messages and returns false,
 * asking for no reschedule.
 */
package com.ralreno.oncon.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import unnamed.AppConstants;
import unnamed.Logger;

public class MyJobService extends JobService {

    private Handler callbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.info(AppConstants.LOG_TAG, "MyJobService  start");
            JobParameters params = (JobParameters) msg.obj;
            jobFinished(params, true);
            Intent myService = new Intent(getApplicationContext(), MyJobService.class);
            startService(myService);
            return true;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Message m = Message.obtain();
        m.obj = params;
        callbackHandler.sendMessage(m);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        callbackHandler.removeCallbacksAndMessages(null);
        return false;
    }
}
