/*
 * Builds the settings screen, shows or hides each optional row from AppConfig flags, and prepares
 * the switch-account and exit confirmation dialogs. It then fills the cloud label from the saved
 * login response and asks the server for the location-monitor setting on a worker thread. Worker
 * threads never touch views directly: they post numbered messages to SettingHandler, which holds
 * the activity weakly and applies each code on the main thread. Codes 1 and 2 tear down the
 * session (switch account or exit app) on another thread, 3 flips auto-update, 4 and 5 show or
 * hide the location rows, and 6 and 7 select or unselect the location toggle. onCreate must bind
 * views before initData runs, because initData writes to them.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.PrivateConfigActivity;
import com.ralreno.oncon.application.MyApplication;

import java.lang.ref.WeakReference;

import unnamed.Analytics;
import unnamed.ActionCodes;
import unnamed.AppConfig;
import unnamed.PreferenceUtil;
import unnamed.Logger;
import unnamed.StringUtils3;
import unnamed.DataStore;
import unnamed.ImClientManager;
import unnamed.GroupManagerProvider;
import unnamed.AppLifecycleManager;
import unnamed.AccountManager;
import unnamed.ServerConfig;
import unnamed.ApiResult;
import unnamed.CustomDialog;
import unnamed.ResponseData;
import unnamed.RequestKeys;
import unnamed.MessageKeys;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    /**
     * initData sets its text to the cloud name from the saved login response plus R.string.cloud,
     * or to R.string.yixin_cloud when there is no name.
     */
    TextView syncPcContactText;// 同步手机通讯录

    RelativeLayout offlineMsgNoticeLayout;// 离线消息提醒

    RelativeLayout languageChangeLayout; // 语言转换

    RelativeLayout disturbLayout;// 消息免打扰

    RelativeLayout storageSpaceLayout;// 聊天记录保留天数

    RelativeLayout feedbackLayout;// 意见反馈

    /**
     * Its selected state mirrors preferences.isAutoUpdateOn(). updateAutoUpdateToggle sets it at
     * start, and handler code 3 flips it together with the preference.
     */
    ImageView autoUpdateToggle;// enable or disable auto update

    /**
     * Selected means monitoring is on. Only handler codes 6 and 7 change it, and onClick reads it
     * to decide which value to send to the server.
     */
    ImageView locMoniterToggle;// enable or disable location moniter

    /**
     * Shown or hidden together with locMoniterMemoText by updateLocMoniterVisibility, following
     * AppConfig.locMoniterEnabled.
     */
    RelativeLayout locMoniterSwitchLayout;

    RelativeLayout yixinCloudLayout;// 易信云空间

    RelativeLayout accountAndSafeLayout;// 账号与安全

    TextView locMoniterMemoText;

    /**
     * Built once and reused: each tap on the exit row calls setItems again, which replaces the
     * item listener before show().
     */
    AlertDialog.Builder dialogBuilder;// 是否退出登录的对话框

    /**
     * Its confirm button posts handler code 1, which switches the account.
     */
    CustomDialog changeAccountDialog;// 切换账号提示框

    /**
     * Its confirm button posts handler code 2, passing the checkbox state in arg1.
     */
    CustomDialog exitDialog;// 退出登录提示框

    /**
     * Encoded user id sent with every location-monitor request. It is set in initData before any
     * worker thread reads it.
     */
    String currentUserKey;

    /**
     * Created in initData and used only from worker threads by the load, sync and save location
     * methods.
     */
    private ServerConfig settingManager;

    /**
     * Created during construction on the main thread, so it is bound to the main looper and every
     * message it handles runs there.
     */
    private SettingHandler handler = new SettingHandler(this);
    /**
     * Labels for the exit chooser. Index 0 opens the switch-account dialog, and any other index
     * opens the exit dialog.
     */
    String[] exitOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because findViewById returns null without
        // it.
        setLayout();
        initViews();
        // initData runs last, because it writes to views that initViews binds.
        initData();
    }

    private void initData() {
        // Computed before loadLocMoniterSettingAsync, whose worker thread reads it.
        currentUserKey = StringUtils3.encode(AccountManager.getInstance().getUserId());
        settingManager = new ServerConfig(SettingActivity.this);
        exitOptions = new String[] {
            getString(R.string.changeaccount), getString(R.string.exit)};
        // The thread only hands the block to runOnUiThread, so the preference load and the label
        // update both run on the main thread.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 设置同步手机通讯录显示
                        ResponseData loginResponse = (ResponseData) PreferenceUtil
                            .load(RequestKeys.LOGIN_RESPONSE, MyApplication.getInstance());
                        if (loginResponse != null
                            && loginResponse.data != null) {
                            String name = "";
                            // The CLOUD_NAME item can be absent, in which case name stays empty
                            // and the label falls back. For example, a name of "Team" gives "Team"
                            // plus the cloud string.
                            if (loginResponse.data.items.get(MessageKeys.CLOUD_NAME) != null) {
                                name = loginResponse.data.items
                                    .get(MessageKeys.CLOUD_NAME).text;
                            }
                            // TextUtils.isEmpty treats both null and "" as empty, so a null text
                            // also falls back to the default label.
                            if (!TextUtils.isEmpty(name)) {
                                syncPcContactText.setText(name
                                    + MyApplication
                                        .getInstance()
                                        .getString(R.string.cloud));
                            } else {
                                syncPcContactText
                                    .setText(MyApplication
                                        .getInstance()
                                        .getString(R.string.yixin_cloud));
                            }
                        } else {
                            syncPcContactText.setText(MyApplication
                                .getInstance()
                                .getString(R.string.yixin_cloud));
                        }
                    }
                });
            }
        }).start();

        updateAutoUpdateToggle();
        // Must follow the currentUserKey and settingManager assignments above, because its worker
        // thread uses both.
        loadLocMoniterSettingAsync();
    }

    // 布局
    public void setLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view and a resume event each time the screen returns to the foreground, not
        // only on first creation.
        Analytics.trackPage(ActionCodes.SETTING_PAGE);

        Analytics.track(getApplicationContext(), ActionCodes.SETTING_RESUME,null,null);
    }

    // 初始化View
    public void initViews() {
        syncPcContactText = (TextView) findViewById(R.id.syncpcontact);
        offlineMsgNoticeLayout = (RelativeLayout) findViewById(R.id.setting_offline_msg_notice);
        languageChangeLayout = (RelativeLayout)findViewById(R.id.setting_language_change);
        disturbLayout = (RelativeLayout)findViewById(R.id.setting_disturb);
        storageSpaceLayout = (RelativeLayout)findViewById(R.id.setting_storage_space);
        autoUpdateToggle = (ImageView) findViewById(R.id.togglebutton_auto_update);
        locMoniterToggle = (ImageView) findViewById(R.id.togglebutton_loc_moniter_switch);
        locMoniterSwitchLayout = (RelativeLayout) findViewById(R.id.setting_loc_moniter_switch);
        locMoniterMemoText = (TextView) findViewById(R.id.loc_moniter_switch_memo);
        yixinCloudLayout = (RelativeLayout)findViewById(R.id.setting_yixincloud);
        accountAndSafeLayout = (RelativeLayout)findViewById(R.id.setting_accountandsafe);
        feedbackLayout = (RelativeLayout)findViewById(R.id.setting_feedback);
        // Applies the current AppConfig value right away. Handler codes 4 and 5 call it again once
        // the server answers.
        updateLocMoniterVisibility();
        // 初始化切换账号提示框
        changeAccountDialog = new CustomDialog(this);
        // Only the exit dialog shows the checkbox, because only exiting reads it (as keep-data).
        changeAccountDialog.setCheckBoxVisibility(View.GONE);
        changeAccountDialog
            .setMessage(R.string.dialog_change_account_message);
        changeAccountDialog.setPositiveButton(R.string.confirm,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Message msg = new Message();
                    // Code 1 sends the handler into the switch-account teardown.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        changeAccountDialog.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                        int which) {
                    dialog.dismiss();
                }
            });
        // 初始化退出提示框
        exitDialog = new CustomDialog(this);
        exitDialog.setCheckBoxVisibility(View.VISIBLE);
        exitDialog.setMessage(R.string.dialog_message);
        exitDialog.setPositiveButton(R.string.confirm,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                        int which) {
                    dialog.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    // arg1 is 1 when the box is checked. The handler turns that into isKeepData
                    // and then skips stopMyServiceAndCleanup.
                    msg.arg1 = exitDialog.isCheckBoxChecked() ? 1 : 0;
                    handler.sendMessage(msg);
                }
            });
        exitDialog.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                        int which) {
                    dialog.dismiss();
                }
            });
        // Its items and listener are supplied in onClick each time the exit row is tapped.
        dialogBuilder = new AlertDialog.Builder(this);

        // The tip stays visible until the user opens the account-and-safety row, which clears this
        // flag.
        if(MyApplication.getInstance().preferences.isAccountTipShown()){
            TextView tv = (TextView)findViewById(R.id.accountandsafe_tips);
            tv.setVisibility(View.VISIBLE);
        }


        // Each optional row below is VISIBLE only when its AppConfig flag is true. Otherwise it is
        // GONE, so it takes no space in the layout.
        if(AppConfig.showPrivateConfig){
            findViewById(R.id.setting_private_config).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.setting_private_config).setVisibility(View.GONE);
        }

        if(AppConfig.showOfflineMsgNotice){
            offlineMsgNoticeLayout.setVisibility(View.VISIBLE);
        }else{
            offlineMsgNoticeLayout.setVisibility(View.GONE);
        }

        if(AppConfig.showLanguageChange){
            languageChangeLayout.setVisibility(View.VISIBLE);
        }else{
            languageChangeLayout.setVisibility(View.GONE);
        }

        if(AppConfig.showAccountAndSafe){
            accountAndSafeLayout.setVisibility(View.VISIBLE);
        }else{
            accountAndSafeLayout.setVisibility(View.GONE);
        }

        if(AppConfig.showDisturb){
            disturbLayout.setVisibility(View.VISIBLE);
        }else{
            disturbLayout.setVisibility(View.GONE);
        }

        if(AppConfig.showStorageSpace){
            storageSpaceLayout.setVisibility(View.VISIBLE);
        }else{
            storageSpaceLayout.setVisibility(View.GONE);
        }

        if(AppConfig.showYixinCloud){
            yixinCloudLayout.setVisibility(View.VISIBLE);
        }else{
            yixinCloudLayout.setVisibility(View.GONE);
        }

        if(AppConfig.showFeedback){
            feedbackLayout.setVisibility(View.VISIBLE);
        }else{
            feedbackLayout.setVisibility(View.GONE);
        }
    }

    private void updateLocMoniterVisibility() {
        // One flag controls both the switch row and its memo text, so the two always share the
        // same visibility.
        if (AppConfig.locMoniterEnabled) {
            locMoniterSwitchLayout.setVisibility(View.VISIBLE);
            locMoniterMemoText.setVisibility(View.VISIBLE);
        } else {
            locMoniterSwitchLayout.setVisibility(View.GONE);
            locMoniterMemoText.setVisibility(View.GONE);
        }
    }

    private void updateAutoUpdateToggle() {
        // Puts the toggle's selected state in line with the stored preference. This runs once at
        // start, and code 3 keeps the two in step afterwards.
        if (MyApplication.getInstance().preferences.isAutoUpdateOn()) {
            autoUpdateToggle.setSelected(true);
        } else {
            autoUpdateToggle.setSelected(false);
        }
    }

    /**
     * The server is queried only when AppConfig.locMoniterSettingEnabled is set. Otherwise the location
     * row keeps the visibility chosen in initViews. Results return through handler codes 4 and 5.
     */
    private void loadLocMoniterSettingAsync() {
        new Thread(new Runnable() {
            public void run() {
                // The flag is read on the worker thread when it runs. When it is false, no request
                // is made and no handler code is posted.
                if (AppConfig.locMoniterSettingEnabled) {
                    loadLocMoniterSetting();
                }
            }
        }).start();
    }

    // 监听事件
    @Override
    public void onClick(View view) {
        // The base class handles the click first. After that, ids that match no branch below do
        // nothing here.
        super.onClick(view);
        int id = view.getId();
        // 标题
        if (id == R.id.common_title_TV_left) {// 返回
            Analytics.track(getApplicationContext(), ActionCodes.SETTING_BACK,null,null);
            finish();
        } else if (id == R.id.setting_about) {// 关于页面
            Analytics.track(getApplicationContext(), ActionCodes.SETTING_ABOUT,null,null);
            Intent about = new Intent(SettingActivity.this,
                AboutActivity.class);
            startActivity(about);
        } else if (id == R.id.setting_yixincloud) {// 易信云空间
            Analytics.track(getApplicationContext(), ActionCodes.SETTING_YIXIN_CLOUD,null,null);
            Intent personalContactSettingActivity = new Intent(SettingActivity.this,PersonalContactSettingActivity.class);
            startActivity(personalContactSettingActivity);
        } else if (id == R.id.setting_accountandsafe) {        // 账号与安全
            Analytics.track(getApplicationContext(), ActionCodes.SETTING_ACCOUNT_SAFE,null,null);
            // Clears the flag and hides the tip, so it appears only until the first visit to this
            // row.
            if(MyApplication.getInstance().preferences.isAccountTipShown()){
                MyApplication.getInstance().preferences.setAccountTipShown(false);
                View tipsView = findViewById(R.id.accountandsafe_tips);
                tipsView.setVisibility(View.GONE);
            }
            Intent accountAndSafeActivity = new Intent(SettingActivity.this,AccountAndSafeActivity.class);
            startActivity(accountAndSafeActivity);
        } else if (id == R.id.setting_private_config) {
            Analytics.track(getApplicationContext(),
                ActionCodes.SETTING_PRIVATE_CONFIG, null, null);
            Intent privateConfigActivity = new Intent(
                SettingActivity.this,
                PrivateConfigActivity.class);
            startActivity(privateConfigActivity);
        } else if (id == R.id.setting_offline_msg_notice) {
            // 离线消息通知
            Analytics.track(getApplicationContext(),
                ActionCodes.SETTING_OFFLINE_MSG, null, null);
            Intent offMsgNotice = new Intent(SettingActivity.this,
                OffMsgNoticeActivity.class);
            startActivity(offMsgNotice);
        } else if (id == R.id.setting_privacy) {
            // 隐私设置
            Intent privacyActivity = new Intent(SettingActivity.this,PrivacyActivity.class);
            startActivity(privacyActivity);
        } else if (id == R.id.setting_feedback) {
            // 反馈
            Intent intent = new Intent(this, WebViewActivity.class);
            // The feedback page address goes to WebViewActivity under the "url" extra.
            intent.putExtra("url", AppConfig.FEEDBACK_URL);
            startActivity(intent);
        } else if (id == R.id.setting_auto_update) {
            // The toggle goes through handler code 3, so the flip and the preference write run in
            // one place.
            handler.sendEmptyMessage(3);
        } else if (id == R.id.setting_exit) {// 退出登录
            Analytics.track(getApplicationContext(), ActionCodes.SETTING_EXIT,null,null);
            // which 0 (switch account) opens changeAccountDialog, and any other choice opens
            // exitDialog. Both choices log their own event first.
            dialogBuilder.setItems(exitOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == 0){
                        Analytics.track(
                                getApplicationContext(), ActionCodes.SETTING_EXIT_ACCOUNT,
                                null, null);
                        // isShowing prevents a second show while the dialog is already open.
                        if (!changeAccountDialog.isShowing()) {
                            changeAccountDialog.show();
                        }
                    }else{
                        Analytics
                                .track(getApplicationContext(),
                                        ActionCodes.SETTING_EXIT_APP, null,
                                        null);
                        if (!exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                    }

                }
            });

            dialogBuilder.show();
        } else if (id == R.id.setting_disturb) {
            Intent disturbActivity = new Intent(SettingActivity.this,DisturbOpenOrCloseSetActivity.class);
            startActivity(disturbActivity);
        } else if (id == R.id.setting_storage_space) {
            Analytics.track(getApplicationContext(),
                ActionCodes.SETTING_STORAGE, null, null);
            Intent retainMsg = new Intent(SettingActivity.this,
                RetainMsgActivity.class);
            startActivity(retainMsg);
        } else if (id == R.id.setting_skin_rl) {
            Intent skin = new Intent(SettingActivity.this,SettingSkinActivity.class);
            startActivity(skin);
        } else if (id == R.id.setting_loc_moniter_switch) {
            // Reads the state on the main thread and requests the opposite: a selected toggle
            // sends "0", an unselected one sends "1". The toggle itself changes only when the
            // reply posts code 6 or 7.
            final boolean on = locMoniterToggle.isSelected();
            new Thread(new Runnable() {
                public void run() {
                    if (on) {
                        saveLocMoniterSwitch("0");
                    } else {
                        saveLocMoniterSwitch("1");
                    }
                }
            }).start();
        } else if (id == R.id.setting_language_change) {
            Intent language = new Intent(SettingActivity.this, LanguageChangeActivity.class);
            startActivity(language);
        }
    }

    /**
     * Runs on the caller's thread, a worker when reached from loadLocMoniterSetting. Status "1"
     * counts as success. Value "1" selects the toggle, "0" and "2" unselect it, and any other
     * value or status leaves it unchanged.
     */
    private void syncLocMoniterSwitch() {
        // This is a blocking server call. It runs on whatever thread calls this method.
        ApiResult result = settingManager.getLocMoniterSwitch(currentUserKey);
        if ("1".equalsIgnoreCase(result.getStatus())) {
            String state = (String) result.getValue();
            if ("0".equalsIgnoreCase(state)) {
                // 关闭
                handler.sendEmptyMessage(7);
            } else if ("1".equalsIgnoreCase(state)) {
                // 开启
                handler.sendEmptyMessage(6);
            } else if ("2".equalsIgnoreCase(state)) {
                handler.sendEmptyMessage(7);
            }
        }
    }

    /**
     * Success with value "0" posts 5 (hide the rows). Success with "1" posts 4 (show them) and
     * then fetches the switch state. Success with any other value posts nothing. A non-success
     * status posts 5.
     */
    private void loadLocMoniterSetting() {
        ApiResult result = settingManager.getLocMoniterSetting(currentUserKey);
        if ("1".equalsIgnoreCase(result.getStatus())) {
            String state = (String) result.getValue();
            if ("0".equalsIgnoreCase(state)) {
                // 关闭
                handler.sendEmptyMessage(5);
            } else if ("1".equalsIgnoreCase(state)) {
                // 开启
                handler.sendEmptyMessage(4);
                // Runs on the same worker thread after code 4 is queued. The handler therefore
                // shows the rows before it receives code 6 or 7.
                syncLocMoniterSwitch();
            }
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Called on a worker thread from onClick. On success, state "1" posts 6 and "0" posts 7. On
     * failure it posts 7, whichever state was requested.
     */
    private void saveLocMoniterSwitch(String state) {
        ApiResult result = settingManager.setLocMoniterSwitch(currentUserKey,
            state);
        if ("1".equalsIgnoreCase(result.getStatus())) {
            if ("1".equalsIgnoreCase(state)) {
                // 开启
                handler.sendEmptyMessage(6);
            } else if ("0".equalsIgnoreCase(state)) {
                // 关闭
                handler.sendEmptyMessage(7);
            }
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep the activity
     * strongly reachable.
     */
    static class SettingHandler extends Handler {
        WeakReference<SettingActivity> activityRef;

        SettingHandler(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SettingActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:// 切换账号
                    try {
                        // The progress dialog and DataStore.clear run on the main thread before
                        // the teardown thread starts.
                        activity.showProgressDialog(R.string.exiting, false);
                        DataStore.clear();
                        // The teardown steps run in order on a new thread. An exception skips the
                        // remaining steps, but the finally block still runs.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    //停止service
                                    AppLifecycleManager.stopAllServices();
                                    // 停用ImClient
                                    MyApplication.getInstance().preferences.setLoginState("0");
                                    AppLifecycleManager.stopImClient();
                                    // 清空通知
                                    AppLifecycleManager.cancelNotifications();
                                    AppLifecycleManager.stopMyServiceAndCleanup(MyApplication.getInstance());
                                    // 清理内存
                                    AccountManager.getInstance().clearSession();
                                    AccountManager.getInstance().clearSession();
                                    ImClientManager.stop();
                                    // Clears the global current user id.
                                    AppConfig.currentUserId = "";
                                    // 群管理器关闭
                                    if (GroupManagerProvider.isInitialized()){
                                        GroupManagerProvider.getManager().shutdown();
                                    }
                                    // 微博
                                    activity.removeWeiboAuthors();
                                    //配置项
                                    MyApplication.getInstance().preferences.setClearedState(false);
                                }catch(Exception e1){
                                    Logger.error(AppConfig.LOG_TAG,e1.getMessage(),e1);
                                }finally{
                                    // Runs whether or not the teardown threw, so the progress
                                    // dialog is dismissed and the launch intent always starts.
                                    activity.hideProgressDialog();
                                    Intent intent = AppLifecycleManager.getLaunchIntent(activity);
                                    activity.startActivity(intent);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        Logger.error(AppConfig.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                case 2:// 退出应用
                    try {
                        activity.showProgressDialog(R.string.exiting, false);
                        DataStore.clear();
                        // Copied into a final local so the worker thread can read the checkbox
                        // choice after this message is recycled.
                        final boolean isKeepData = msg.arg1 == 1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 停用ImClient
                                    AppLifecycleManager.stopAllServices();
                                    AppLifecycleManager.stopImClient();
                                    AppLifecycleManager.cancelNotifications();
                                    AppLifecycleManager.cancelScheduledTask();
                                    AppConfig.currentUserId = "";
                                    // Cleanup runs only when the keep-data checkbox was left
                                    // unchecked.
                                    if (!isKeepData) {
                                        AppLifecycleManager.stopMyServiceAndCleanup(MyApplication.getInstance());
                                    }
                                    AccountManager.getInstance().clearSession();
                                }catch(Exception e1){
                                    Logger.error(AppConfig.LOG_TAG,e1.getMessage(),e1);
                                }finally{
                                    activity.hideProgressDialog();
                                    Intent intent = new Intent();
                                    // After teardown, with or without an error, a broadcast with
                                    // action "com.exit.app" goes out through sendPackageBroadcast.
                                    intent.setAction("com.exit.app");
                                    AppLifecycleManager.sendPackageBroadcast(activity,intent);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        Logger.error(AppConfig.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                case 3:
                    // Flips the preference and the toggle together. For example, when auto-update
                    // is on, the toggle is unselected and false is saved.
                    if (MyApplication.getInstance().preferences.isAutoUpdateOn()) {
                        activity.autoUpdateToggle.setSelected(false);
                        MyApplication.getInstance().preferences.setAutoUpdateOn(false);
                    } else {
                        activity.autoUpdateToggle.setSelected(true);
                        MyApplication.getInstance().preferences.setAutoUpdateOn(true);
                    }

                    break;
                case 4:
                    // Writes the shared AppConfig flag as well. A SettingActivity created later
                    // therefore starts with this visibility in initViews.
                    AppConfig.locMoniterEnabled = true;
                    activity.updateLocMoniterVisibility();
                    break;
                case 5:
                    AppConfig.locMoniterEnabled = false;
                    activity.updateLocMoniterVisibility();
                    break;
                case 6:
                    // Codes 6 and 7 come from syncLocMoniterSwitch and saveLocMoniterSwitch, both
                    // posted from worker threads.
                    activity.locMoniterToggle.setSelected(true);
                    break;
                case 7:
                    activity.locMoniterToggle.setSelected(false);
                    break;
                default:
                    break;
            }
        }
    }

}
