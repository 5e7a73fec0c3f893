/*
 * Background service that starts the UDP connection when created and stops it when destroyed. It
 * exposes itself through the static mDemoService so OnLocReceiver can call startLocation. On
 * creation it queries the account's mobile status on a worker thread and, depending on the status,
 * loads location rules, opens an account first, or stops itself. startLocation posts to a handler
 * that restarts LocationMan and starts LocFGService if none is running.
 */
package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.net.NetConnectMan;

import unnamed.AccountManager;
import unnamed.ApiEndpoints;
import unnamed.ApiResult;
import unnamed.NetworkChecker;
import unnamed.SkinPreviewCache;
import unnamed.StringUtils2;

public class OnLocService extends Service {
    public static String IMEI_ERROR_WEBAPPID = "YOUR_WEBAPP_ID";

    public  LocationMan mLocationMan;
    /**
     * Set in onCreate and onStartCommand and cleared in onDestroy, so it is non-null only while an
     * instance is alive.
     */
    public static OnLocService mDemoService;

    private NetworkChecker networkStatusCheck=null;
    public ApiEndpoints netInterface=null;
    
    /**
     * The no-argument Handler binds to the looper of the thread constructing the service, so a
     * startLocation call from any thread runs the restart on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	// Stopping before init makes each restart begin from a stopped LocationMan.
                	mLocationMan.stopLoc();
                	mLocationMan.init();
                	startLocFGService();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDemoService = this;
        mLocationMan = new LocationMan(this);
        NetConnectMan.getInstance().startUdp(MyApplication.getInstance());
        if (networkStatusCheck == null) {
            // This must exist before w_getMobileState, whose worker thread calls it without a null
            // check.
            networkStatusCheck = new NetworkChecker(
                    MyApplication.getInstance());
        }
        w_getMobileState(new OngetMobileStatesListener() {

            @Override
            public void onNoNet() {
                stopSelf();
            }
            
            @Override
            public void onGetMobileStates(ApiResult item) {
                BusiDealService dealService = new BusiDealService(
                        MyApplication.getInstance());
                // Status 1 loads location rules. Status 3 opens an account for the normalised
                // mobile number and loads rules only if that succeeds. Statuses 2 and 4 stop the
                // service, and any other value leaves it running. These callbacks run on the
                // worker thread.
                if ("1".equals((item.getStatus()))) {
                    dealService.dealLocRule();
                } else if ("2".equals((item.getStatus()))) {
                    stopSelf();
                } else if ("3".equals((item.getStatus()))) {
                    boolean success = dealService
                            .mobileOpenAccount(StringUtils2.normalizeMobile(AccountManager.getInstance().getMobile()));
                    if (success) {
                        dealService.dealLocRule();
                    } else {
                        stopSelf();
                    }
                } else if ("4".equals((item.getStatus()))) {
                    stopSelf();
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set again on every start command, because onCreate runs only once per instance.
        mDemoService = this;
        return super.onStartCommand(intent, START_STICKY, startId);
    }
    
    public void startLocation(){
    	mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the startUdp call in onCreate.
        NetConnectMan.getInstance().stopUdp();
        mDemoService = null;
    }
    
    public interface OngetMobileStatesListener {
        public void onNoNet();
        public void onGetMobileStates(ApiResult item);
    }
    
    public void w_getMobileState(final OngetMobileStatesListener mobileStatesListener) {
    	
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (networkStatusCheck.isNetworkAvailable()) {
                    ApiResult item=new ApiResult();
                    // Created on first use and reused by later status queries.
                    if(netInterface == null){
                        netInterface = new ApiEndpoints(MyApplication.getInstance());
                    }
                    item = netInterface
                                .fetchMobileStatus(StringUtils2.normalizeMobile(AccountManager.getInstance().getMobile()));
                    if(mobileStatesListener != null){
                        mobileStatesListener.onGetMobileStates(item);
                    }
                }else {
                    if(mobileStatesListener != null){
                        mobileStatesListener.onNoNet();
                    }
                }
            }
        }).start();
    }
    
    private void startLocFGService() {
    	SkinPreviewCache.previewMap.put(LocFGService.WEBAPPID,LocFGService.WEBAPPID);
    	SkinPreviewCache.setActive(true);
    	
    	// LocFGService is started only when it has no live instance, so repeated startLocation
    	// calls don't start it again; the preview map entry and active flag are set on every call.
    	if(LocFGService.instance == null) {
    		Intent locFGIntent = new Intent(this, LocFGService.class);
    		startService(locFGIntent);
    	}
    }
   
}
