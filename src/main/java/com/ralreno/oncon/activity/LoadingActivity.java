/*
 * Shows a launch image with a five-second countdown, then decides where the app goes next: the
 * login screen, a user guide, the default page, or the main screen after an automatic login. When
 * server addresses are enabled, ServerAddressStore is given messageHandler and reports back
 * through it with codes 9, 10 and 12; any saved addresses let the countdown run while they are
 * refreshed. navigateNext can be reached from the delayed task, the server reply or a tap on the
 * countdown text, but a flag lets only the first of these proceed. Automatic login queries server
 * info on a worker thread, then message 4 runs ServerAddressTask, whose login result returns
 * through onLoginResult as message 1, 3 or 5. Extras from the launching intent are copied onto
 * whichever activity is started next.
 */
package com.ralreno.oncon.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.NewRecommendAttentionService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SessionInfo;
import unnamed.AppConstants;
import unnamed.ServerAddressStore;
import unnamed.StringUtils2;
import unnamed.AppLifecycleManager;
import unnamed.LoginManager;
import unnamed.AccountManager;
import unnamed.ServerInfo;
import unnamed.SecurityManager;
import unnamed.ApiResult;
import unnamed.CustomDialog;

public class LoadingActivity extends BaseActivity implements LoginManager.LoginListener {
    /**
     * Built in onCreate with messageHandler, so its address results arrive as handler messages
     * rather than callbacks.
     */
    private ServerAddressStore serverAddressStore;
    public LoginManager loginManager;
    /**
     * Stays null until enterDefaultPage or fetchLoginInfo assigns the AccountManager singleton;
     * fetchLoginInfo sends message 4 only once it is non-null.
     */
    private AccountManager userSession;
    /**
     * Countdown length in seconds; 5 gives a 5000 ms timer ticking every 1000 ms and a delayed
     * navigation task posted 5000 ms later.
     */
    private long restSeconds = 5;
    private CustomDialog failDialog;
    private TextView restTimeText;
    private EnterCountDownTimer countDownTimer;
    private ImageView loadingImageView;
    /**
     * 获取服务器地址成功后是否自动登录
     */
    private boolean hasAutoLogin;
    /**
     * Kept so a tap on the countdown text can remove the pending navigation from messageHandler.
     */
    private Runnable delayedEnterTask;
    /**
     * Set on the first navigateNext call; later calls return at once, so whichever of the timer
     * task, a server reply or a tap comes first decides the route.
     */
    private boolean navigationStarted;


    /**
     * Used both as the fallback image and as Glide's placeholder while a cached launch image
     * loads.
     */
    public static int defaultImageRes = R.drawable.bg_load;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * branch below runs on that thread whichever thread sent the message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Login failure from onLoginResult; when no message text came with it, "login" and
                // "fail" strings are joined with a space instead.
                case 1:
                    String hint = (String) msg.obj;
                    if (StringUtils2.isEmpty(hint)) {
                        hint = getString(R.string.login) + " " + getString(R.string.fail);
                    }
                    toastToMessage(hint);

                    startLoginActivity();
                    break;
                // State code "0" and state code "-1" (case 5) arrive as separate codes but lead to
                // the same setup and entry.
                case 3:
                    //普通登录成功
                    initAppDataAndEnter();
                    break;
                // Sent by fetchLoginInfo from its worker thread; posting ServerAddressTask lets
                // the login start after this message has been handled.
                case 4:
                    new Handler().post(new ServerAddressTask());
                    break;

                case 5:
                    //appid登录成功
                    initAppDataAndEnter();
                    break;
                case 9:
                    // Code 9 carries an ApiResult whose value is the flag map; the flags are saved
                    // before navigateNext so its check of forcedToLogin sees the new value.
                    HashMap<String, String> map = (HashMap<String, String>) ((ApiResult) msg.obj).getValue();
                    saveServerAddresses(map);
                    navigateNext();
                    break;
                // Code 10 navigates without changing any stored flags.
                case 10:
                    navigateNext();
                    break;
                case 12:
                    // Checking isShowing keeps repeated failures from stacking several copies of
                    // the dialog.
                    if (!failDialog.isShowing()) {
                        failDialog.show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading);
        loadingImageView = (ImageView) findViewById(R.id.loading_image);
        // restTimeText must be found before setupFailDialog, which writes the initial countdown
        // text into it.
        restTimeText = (TextView) findViewById(R.id.restTime);

        // Read once here; later changes to the preference do not affect this screen.
        hasAutoLogin = MyApplication.getInstance().preferences.isAutoLogin();
        loginManager = new LoginManager(this);
        // The listener is set before startLoading so a login started from any path reports back to
        // onLoginResult.
        loginManager.setLoginListener((LoginManager.LoginListener) this);
        setupFailDialog();
        serverAddressStore = new ServerAddressStore(this, messageHandler);
        startLoading();
    }

    @Override
    protected void onResume() {
        // Cleared before the base class's onResume runs.
        isNeeded = false;
        super.onResume();
    }

    //构建重新获取url地址框
    public void setupFailDialog() {
        // Shows the full count before the timer's first tick; with restSeconds of 5 the string
        // receives 5.
        restTimeText.setText(getString(R.string.rest_time_to_enter, restSeconds));
        failDialog = new CustomDialog(this);
        failDialog.setTitleVisibility(View.GONE);
        failDialog.setMessage(R.string.get_net_url_fail);
        failDialog.setPositiveButton(R.string.retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retries with the same true flag that startLoading uses when nothing is
                        // saved; the result comes back as message 9, 10 or 12.
                        serverAddressStore.requestServerAddresses(true);
                    }
                });
        failDialog.setNegativeButton(R.string.exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * 加载启动图并开始倒数计时。
     * 如果已经获取到url地址，则后台验证url是否有效，
     * 没有获取到url,则调用从服务器获取url
     */

    public void startLoading() {
        // A custom image is loaded only when the feature is on and a file name was stored; Glide
        // reads it from the login image cache directory.
        if (AppConstants.useCustomLoadingImage) {
            String fileName = MyApplication.getInstance().preferences.getLoadingImageName();
            if (!StringUtils2.isEmpty(fileName)) {
                try {
                    Glide.with(MyApplication.getInstance()).load(LoginManager.getImageCacheDir(this) + File.separator + fileName).centerCrop().thumbnail(0.1f).placeholder(defaultImageRes).crossFade().into(loadingImageView);
                } catch (Throwable e) {
                    Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                }
            } else {
                // Failures here are ignored, so the view keeps whatever it was showing.
                try {
                    loadingImageView.setImageResource(defaultImageRes);
                } catch (Throwable t) {

                }
            }
        } else {
            try {
                loadingImageView.setImageResource(defaultImageRes);
            } catch (Throwable t) {

            }
        }

        if (AppConstants.useServerAddress) {
            Map<String, String> map = serverAddressStore.getSavedAddresses();
            // With nothing saved no timer or delayed task starts; the screen waits for message 9
            // or 10, or for the fail dialog on message 12.
            if (map == null || map.size() <= 0) {
                serverAddressStore.requestServerAddresses(true);
            } else {
                // With saved addresses the store is flagged and asked with false, and the normal
                // countdown also runs, so entry happens after 5 s even if the reply is slow.
                serverAddressStore.hasSavedAddresses = true;
                serverAddressStore.requestServerAddresses(false);
                countDownTimer = new EnterCountDownTimer(restSeconds * 1000, 1000);
                countDownTimer.start();
                messageHandler.postDelayed(delayedEnterTask = new Runnable() {
                    @Override
                    public void run() {
                        navigateNext();
                    }
                }, restSeconds * 1000);
            }
        } else {

            countDownTimer = new EnterCountDownTimer(restSeconds * 1000, 1000);
            countDownTimer.start();
            messageHandler.postDelayed(delayedEnterTask = new Runnable() {
                @Override
                public void run() {
                    navigateNext();
                }
            }, restSeconds * 1000);
        }
    }

    /**
     * Loads saved addresses into AppLifecycleManager's config, clearing any earlier config first,
     * then logs in with userSession; the result comes back through onLoginResult.
     */
    class ServerAddressTask implements Runnable {
        @Override
        public void run() {
            if (AppConstants.useServerAddress) {
                Log.d(AppConstants.LOG_TAG, "使用服务器地址!");
                Map<String, String> map = serverAddressStore.getSavedAddresses();
                if (map != null && map.size() > 0) {
                    Log.d(AppConstants.LOG_TAG, "从数据库查询服务器地址,并设置!");
                    AppLifecycleManager.clearServerConfig();
                    AppLifecycleManager.applyServerConfig((HashMap) map);
                    loginManager.login(userSession, false, 1000, "");
                } else {
                    // No addresses to apply, so login cannot proceed and the user is sent to the
                    // login screen with a notice.
                    Log.d(AppConstants.LOG_TAG, "没有从数据库查询到服务器地址,跳转到登录界面");
                    toastToMessage(R.string.get_server_address_fail);
                    startLoginActivity();
                }

            } else {
                Log.d(AppConstants.LOG_TAG, "不使用服务器地址!");
                loginManager.login(userSession, false, 1000, "");
            }
        }
    }

    /**
     * Drives only the countdown text; navigation itself comes from delayedEnterTask, not from
     * onFinish.
     */
    class EnterCountDownTimer extends CountDownTimer {
        public EnterCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            restTimeText.setText(getString(R.string.prepare_data));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 3400 ms remaining shows as 3.
            restTimeText.setText(getString(R.string.rest_time_to_enter, millisUntilFinished / 1000));
        }

    }

    /**
     * 自动登录用户
     */
    private void navigateNext() {
        if (navigationStarted) {
            return;
        }
        navigationStarted = true;
        // No stored account: guests may enter the default page unless login is forced.
        if (StringUtils2.isEmpty(AccountManager.getInstance().getAccount())) {
            if (!AppConstants.forcedToLogin) {
                enterDefaultPage();
            } else if (SecurityManager.getInstance().shouldShowGuide()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                Intent intent = new Intent(LoadingActivity.this, UserGuideActivity.class);
                if (AppConstants.gestureLockEnabled) {
                    intent.putExtra("nextActivity", "com.ralreno.oncon.activity.GestureLockSetActivity");
                    addLaunchExtras(intent);
                    startActivity(intent);
                    finish();
                } else {
                    intent.putExtra("nextActivity", AppLifecycleManager.getMainActivityClassName());
                    addLaunchExtras(intent);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Account still empty, so the login screen opens after a one-second pause on a
                // separate thread.
                if (StringUtils2.isEmpty(AccountManager.getInstance().getAccount())) {
                    new Thread() {
                        public void run() {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                            }
                            startLoginActivity();
                            return;
                        }
                    }.start();
                } else {
                    // When auto-login is checked, the saved preference decides between fetching
                    // login info and going to the login screen.
                    if (AppConstants.checkAutoLogin) {
                        if (hasAutoLogin) {
                            fetchLoginInfo();
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                            }
                            startLoginActivity();
                        }
                    } else {
                        fetchLoginInfo();
                    }
                }
            }
        } else {
            // With a stored account and checking on, auto-login happens whenever login is not
            // forced; if it is forced, only when the preference allows it.
            if (AppConstants.checkAutoLogin) {
                if (!AppConstants.forcedToLogin) {
                    fetchLoginInfo();
                } else if (hasAutoLogin) {
                    fetchLoginInfo();
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                    }
                    startLoginActivity();
                }
            } else {
                fetchLoginInfo();
            }
        }
    }

    /**
     * With a guide pending and gesture lock on, only the guide opens; otherwise the session is
     * cleared, marked as login type "2" and the main screen opens.
     */
    private void enterDefaultPage() {
        if (SecurityManager.getInstance().shouldShowGuide()) {
            Intent intent = new Intent(LoadingActivity.this, UserGuideActivity.class);
            if (AppConstants.gestureLockEnabled) {
                intent.putExtra("nextActivity", "com.ralreno.oncon.activity.GestureLockSetActivity");
                startActivity(intent);
                finish();
            } else {
                userSession = AccountManager.getInstance();
                userSession.clear();
                userSession.setLoginType("2");
                startHomeActivity();
            }
        } else {
            userSession = AccountManager.getInstance();
            userSession.clear();
            userSession.setLoginType("2");
            startHomeActivity();
        }
    }

    /**
     * 自动获取地址并登陆
     */
    private void fetchLoginInfo() {
        // Queries server info with the stored host, port, salt, login mode and account, then reads
        // the list that LoginManager filled.
        new Thread() {
            @Override
            public void run() {
                loginManager.queryServerInfo(AccountManager.getInstance().getHost(),
                        AccountManager.getInstance().getPort(), AccountManager.getInstance().getSalt(),
                        AccountManager.getInstance().getLoginMode(), AccountManager.getInstance().getAccount());
                List<ServerInfo> list = loginManager.getServerInfoList();
                if (list == null || list.size() == 0) {
                    // In the forced case execution continues to the null check below, so message 4
                    // is sent only if userSession was already set elsewhere.
                    if (AppConstants.forcedToLogin) {
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                }
                                startLoginActivity();
                                return;
                            }
                        }.start();
                    } else {
                        // Returning here skips message 4, since enterDefaultPage starts its own
                        // activity.
                        enterDefaultPage();
                        return;
                    }
                } else {
                    userSession = AccountManager.getInstance();
                    // When several entries come back, the first one is used.
                    userSession.setServerInfo(list.get(0));
                }
                if (userSession != null) {
                    messageHandler.sendEmptyMessage(4);// 发送登录通知
                }
            }
        }.start();
    }

    private void startHomeActivity() {
        Intent intent = AppLifecycleManager.getMainActivityIntent(LoadingActivity.this);
        addLaunchExtras(intent);
        startActivity(intent);
        try {
            finish();
        } catch (Exception e) {
        }
    }

    private void startLoginActivity() {
        Intent intent = AppLifecycleManager.getLoginIntent(LoadingActivity.this);
        addLaunchExtras(intent);
        startActivity(intent);
        finish();
    }

    /**
     * SessionInfo is filled on the calling thread before the worker starts, so setup code on that
     * worker reads the current config, account and token.
     */
    private void initAppDataAndEnter() {
        SessionInfo.setServerConfig(MyApplication.getInstance().preferences.getServerConfig());
        SessionInfo.setAccount(AccountManager.getInstance().getAccount(), AccountManager.getInstance().getSessionToken());


        new Thread(new Runnable() {
            @Override
            public void run() {

                AppLifecycleManager.init(LoadingActivity.this);
                AppLifecycleManager.loadLocalData();
                AppLifecycleManager.startBackgroundTasks();
                try {
                    // A token with sync state "0" triggers a full sync; any other non-empty token
                    // starts the sync service with both alert flags false; no token skips both.
                    if (!StringUtils2.isEmpty(AccountManager.getInstance().getSessionToken()) && "0".equals(AccountManager.getInstance().getSyncState())) {
                        AppLifecycleManager.syncAllData();
                    } else if (!StringUtils2.isEmpty(AccountManager.getInstance().getSessionToken())) {
                        AppLifecycleManager.startSynServiceWithUpdateAlert(false, false);
                    }
                } catch (Exception e) {
                    Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                // Failures in contact sync or the service start are only printed, so the main
                // screen still opens.
                try {
                    // The contact sync flag is stored per user, keyed as user id plus
                    // "_sync_personalcontact".
                    if (MyApplication.getInstance().preferences.getBoolean(AccountManager.getInstance().getUserId() + "_sync_personalcontact")) {
                        AppLifecycleManager.syncPersonalContacts();
                    }
                    startService(new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = AppLifecycleManager.getMainActivityIntent(LoadingActivity.this);
                addLaunchExtras(intent);
                startActivity(intent);
                try {
                    finish();
                } catch (Exception e) {

                }

            }
        }).start();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the splash cannot be left by pressing back; other keys
        // return false without calling the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Maps the state code to a message: "0" to 3, "-1" to 5, anything else to 1 with the login
     * text; sending it hands the work to messageHandler's thread.
     */
    @Override
    public void onLoginResult(String stateCode, String loginMessage,
                              AccountManager userSession) {
        Message msg = new Message();
        if ("0".equals(stateCode)) {
            msg.what = 3;
        } else if ("-1".equals(stateCode)) {
            msg.what = 5;
        } else {
            msg.what = 1;
            msg.obj = loginMessage;
        }

        messageHandler.sendMessage(msg);
    }

    /**
     * Left empty; server info is read from getServerInfoList after queryServerInfo instead.
     */
    @Override
    public void onServerInfoReceived(String host, String port, String salt,
                                     String loginmode) {

    }

    /**
     * Copies launch data to the next activity: a "menu_tag" extra as is, a QRCC query value as
     * "encryptInfo", and for a URI whose host is VideoConf a roomid value as "video_conf_roomid".
     */
    private void addLaunchExtras(Intent intent) {
        if (getIntent().hasExtra("menu_tag")) {
            intent.putExtra("menu_tag", getIntent().getStringExtra("menu_tag"));
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            String value = uri.getQueryParameter("QRCC");
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra("encryptInfo", value);
            }
            if ("VideoConf".equals(uri.getHost())) {
                value = uri.getQueryParameter("roomid");
                if (!TextUtils.isEmpty(value)) {
                    intent.putExtra("video_conf_roomid", value);
                }
            }
        }
    }

    private void saveServerAddresses(HashMap<String, String> addresses) {
        // A null or empty map leaves every preference and forcedToLogin unchanged.
        if (addresses != null && addresses.size() > 0) {
            MyApplication.getInstance().preferences.setRegisterEnabled(StringUtils2.toBoolean(addresses.get("reg")));

            MyApplication.getInstance().preferences.setFindPasswordEnabled(StringUtils2.toBoolean(addresses.get("findpwd")));

            MyApplication.getInstance().preferences.setCreateCompanyEnabled(StringUtils2.toBoolean(addresses.get("createcompany")));


            MyApplication.getInstance().preferences.setManageCompanyEnabled(StringUtils2.toBoolean(addresses.get("mngcompany")));

            MyApplication.getInstance().preferences.setChangeMobileEnabled(StringUtils2.toBoolean(addresses.get("chgmobile")));

            // forcedToLogin is a shared static value, so this overwrites it for every later
            // navigation check in the app.
            if (StringUtils2.toBoolean(addresses.get("forced_to_login"))) {
                AppConstants.forcedToLogin = true;
            } else {
                AppConstants.forcedToLogin = false;
            }

        }
    }

    public void onClick(View v) {
        super.onClick(v);
        // A tap skips the rest of the wait by cancelling the delayed task and timer before
        // navigating; both are null when no addresses were saved, so the tap navigates at once.
        if (v.getId() == R.id.restTime) {
            restTimeText.setText(R.string.prepare_data);
            if (delayedEnterTask != null) {
                messageHandler.removeCallbacks(delayedEnterTask);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            navigateNext();
        }
    }
}
