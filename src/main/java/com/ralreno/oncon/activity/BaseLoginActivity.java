/*
 * Drives the login screen: it takes an account and password either from the username spinner or
 * from the work-number field, checks them, fills the shared AccountManager singleton and hands it
 * to LoginManager.login with a 30-second timeout. LoginManager reports back through onLoginResult,
 * which turns the status into a message code, and LoginHandler handles that code on the main
 * thread by syncing data and opening the main screen, opening the fill-mobile screen or showing a
 * toast. Third-party sign-in runs from onClick through the inherited mShareAPI into onComplete,
 * then resolveThirdParty, which either logs in with the bound account or opens registration. The
 * workNumberMode flag, the loginInfo singleton and the handler are shared by all of these paths.
 * bindListeners and refreshAccounts cast presenter and fill accountAdapter, which only
 * initPresenter creates, and they use views found by initViews, so both setup methods must run
 * first.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.widget.EditableSpinner;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.PasswordCodec;
import unnamed.ImagePathConfig;
import unnamed.AppLifecycleManager;
import unnamed.LoginManager;
import unnamed.BaseManager;
import unnamed.ServerInfo;
import unnamed.DialogRequestHandler;
import unnamed.ServiceClient;
import unnamed.BadgeManager;
import unnamed.AccountDialog;
import unnamed.AccountItem;
import unnamed.ActionCodes;
import unnamed.AppConfig;
import unnamed.StringUtils2;
import unnamed.StringUtils3;
import unnamed.ImClientManager;
import unnamed.TimeFormatUtils;
import unnamed.AccountManager;
import unnamed.ApiResult;

/**
 * Implements LoginManager.LoginListener so the presenter reports results through onLoginResult and
 * onServerInfoReceived. Implements UMAuthListener so OAuth results started by mShareAPI in onClick
 * arrive in onStart, onComplete, onError and onCancel.
 */
public class BaseLoginActivity extends BaseActivity implements
        LoginManager.LoginListener, UMAuthListener {

    protected RelativeLayout rootLayout;

    /**
     * Declared as BaseManager but created as a LoginManager in initPresenter. Every login call
     * casts it back to LoginManager, so any other BaseManager assigned here would make those casts
     * throw ClassCastException. onDestroy releases it.
     */
    public BaseManager presenter;


    protected TextView loginButton;

    protected TextView experienceButton;

    protected TextView thirdPartyButton;

    protected TextView findPwdButton;

    protected TextView registerButton;

    protected TextView countryCodeView;

    protected EditableSpinner usernameSpinner;

    protected EditText passwordEdit;

    /**
     * Found by the same view id as loginButton, so both fields refer to one widget.
     */
    protected TextView loginButtonRef;
    protected TextView workNameView;

    /**
     * Holds the AccountManager singleton once doLogin, loginDirect or refreshAccounts has fetched
     * it. resolveThirdParty and onKeyDown use whatever is stored here without fetching it again.
     */
    protected AccountManager loginInfo;

    protected CheckBox showPwdCheckBox;

    /**
     * A raw-typed adapter of account display names that backs usernameSpinner. initPresenter
     * creates it and refreshAccounts empties and refills it.
     */
    ArrayAdapter accountAdapter;
    /**
     * The saved accounts returned by LoginManager.getAccounts(). Only entries whose type is empty
     * or "0" reach the adapter.
     */
    List<ServerInfo> accountList;
    /**
     * Created the first time the experience button is tapped and reused after that, so its select
     * listener is attached only once.
     */
    private AccountDialog accountDialog;

    String platform = "android";
    private LinearLayout phoneLayout;
    private LinearLayout workNumLayout;

    /**
     * true 为手机号/用户名登录，false 为工号登录
     */
    boolean workNumberMode = true;

    /**
     * LoginHandler holds this activity only through a weak reference. The handler is created while
     * the activity is constructed, which happens on the main thread, so messages posted from
     * worker threads or from login callbacks are handled on the main thread.
     */
    LoginHandler  handler = new LoginHandler(this);
    /**
     * 工号输入清除按钮
     */
    private ImageView workNameClearButton;
    /**
     * 密码输入清除按钮
     */
    private ImageView passwordClearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The badge count is set to 1 only when the server-address check is switched off. When the
        // check is on, the badge is left as it was.
        if (!AppConfig.CHECK_SERVER_ADDRESS) {
            BadgeManager.getInstance().setCount(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackPage(ActionCodes.PAGE_LOGIN);
        Analytics.track(getApplicationContext(), ActionCodes.ON_RESUME, null, null);

        // Posting message 14 instead of calling prefillFromIntent directly makes the prefill run
        // on a later pass of the main looper, after onResume has returned. handleMessage maps 14
        // to prefillFromIntent.
        handler.sendEmptyMessage(14);
    }
    /**
     * Auto-login from intent extras. It acts only when both the "username" and "password" extras
     * are non-empty: it fills the spinner and password field, then fires the login button's click
     * listener as if the user had tapped it. It needs the views found by initViews.
     */
    public  void prefillFromIntent() {
        if (getIntent() != null) {
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");
            if (!StringUtils3.isEmpty(username) &&
                    !StringUtils3.isEmpty(password)) {
                usernameSpinner.setValue(username);
                passwordEdit.setText(password);
                loginButton.performClick();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //必须写，不然新的intent拿不到
        setIntent(intent);
    }

    /**
     * Must run before refreshAccounts and bindListeners, because both cast presenter to
     * LoginManager and refreshAccounts fills accountAdapter. The adapter renders each name with
     * the editable_spinner_listitem layout.
     */
    public void initPresenter() {
        presenter = new LoginManager(this);

        accountAdapter = new ArrayAdapter<String>(this,
                R.layout.editable_spinner_listitem);
    }

    /**
     * Finds the views and sets their starting visibility. The login mode comes from
     * AppConfig.PHONE_LOGIN_DEFAULT: true shows phoneLayout and sets workNumberMode to true, and
     * false shows workNumLayout. workNumLayout is null-checked so layouts without it still work.
     * Each optional view sits in a try block that swallows any Throwable, so a failure there
     * leaves the field as it was found and the rest of the setup continues.
     */
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        workNumLayout = (LinearLayout) findViewById(R.id.workNumLayout);
        if (AppConfig.PHONE_LOGIN_DEFAULT) {
            phoneLayout.setVisibility(View.VISIBLE);
            if (workNumLayout != null) {
                workNumLayout.setVisibility(View.GONE);
            }
            workNumberMode = true;
        } else {
            phoneLayout.setVisibility(View.GONE);
            if (workNumLayout != null) {
                workNumLayout.setVisibility(View.VISIBLE);
            }
            workNumberMode = false;
        }
        loginButton = (TextView) findViewById(R.id.login_TV_Btn_login);

        // 国家代码
        if (findViewById(R.id.coutryTV) != null) {
            // Stays null when the layout has no R.id.coutryTV. doLogin then sends "0086" and
            // refreshAccounts skips the country text.
            countryCodeView = (TextView) findViewById(
                    R.id.coutryTV);
        }
        usernameSpinner = (EditableSpinner) findViewById(
                R.id.login_ES_username);
        passwordEdit = (EditText) findViewById(R.id.login_ET_password);
        workNameView = (TextView) findViewById(R.id.login_workName);
        loginButtonRef = (TextView) findViewById(
                R.id.login_TV_Btn_login);

        try {
            experienceButton = (TextView) findViewById(
                    R.id.login_Btn_experience);
            if (experienceButton != null) {
                if (AppConfig.SHOW_EXPERIENCE) {
                    experienceButton.setVisibility(View.VISIBLE);
                    // The label is formatted from please_choise_capacity with the app name as its
                    // argument.
                    experienceButton.setText(getString(
                            R.string.please_choise_capacity,
                            getString(R.string.app_name)));
                } else {
                    experienceButton.setVisibility(View.GONE);
                }
            }
        } catch (final Throwable e) {
        }
        try {
            findPwdButton = (TextView) findViewById(
                    R.id.login_TV_Btn_findpwd);
            if (findPwdButton != null) {
                if (MyApplication.getInstance().preferences
                        .isFindPwdVisible()) {
                    findPwdButton.setVisibility(View.VISIBLE);
                } else {
                    findPwdButton.setVisibility(View.GONE);
                }
            }
        } catch (final Throwable e) {

        }
        try {
            registerButton = (TextView) findViewById(
                    R.id.login_Btn_register);
            if (registerButton != null) {
                if (MyApplication.getInstance().preferences
                        .isRegisterVisible()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    registerButton.setVisibility(View.GONE);
                }
            }
        } catch (final Throwable e) {
        }

        try {
            thirdPartyButton = (TextView) findViewById(
                    R.id.login_TV_Btn_thirdparty);
            // The button names the mode the user can switch to: in username/phone mode
            // (workNumberMode true) it offers work_number_login, otherwise mobile_login.
            if (workNumberMode) {
                thirdPartyButton.setText(getString(R.string.work_number_login));
            } else {
                thirdPartyButton.setText(getString(R.string.mobile_login));
            }
            if (thirdPartyButton != null) {
                if (AppConfig.SHOW_SWITCH_LOGIN) {
                    thirdPartyButton.setVisibility(View.VISIBLE);
                } else {
                    thirdPartyButton.setVisibility(View.GONE);
                }
            }
        } catch (final Throwable e) {
        }

        try {
            passwordClearButton = (ImageView) findViewById(
                    R.id.login_ET_password_del);
            // afterTextChanged sees the final text, including text set from code by
            // prefillFromIntent or by the clear button. The clear icon is shown only while the
            // password is non-empty, e.g. "a" shows it and "" hides it.
            passwordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (passwordClearButton != null) {
                        int length = StringUtils3.length(s.toString());
                        if (length > 0) {
                            passwordClearButton.setVisibility(View.VISIBLE);
                        } else {
                            passwordClearButton.setVisibility(View.GONE);
                        }
                    }
                }
            });

            workNameClearButton = (ImageView) findViewById(
                    R.id.login_workName_del);

            // Same rule for the work-number field: its clear icon is visible only while the field
            // holds at least one character.
            workNameView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (workNameClearButton != null) {
                        int length = StringUtils3.length(s.toString());
                        if (length > 0) {
                            workNameClearButton.setVisibility(View.VISIBLE);
                        } else {
                            workNameClearButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (final Throwable e) {
        }

        try {

            showPwdCheckBox = (CheckBox) findViewById(R.id.show_hide_pwd);
            // Checked shows the password as plain text through HideReturnsTransformationMethod.
            // Unchecked masks it again with PasswordTransformationMethod.
            showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
            });

        } catch (final Throwable e) {
        }

        // 找回密码按钮
        if (findPwdButton != null) {
            if (MyApplication.getInstance().preferences
                    .isFindPwdVisible()) {
                findPwdButton.setVisibility(View.VISIBLE);
            } else {
                findPwdButton.setVisibility(View.GONE);
            }
        }
        if (registerButton != null) {
            if (MyApplication.getInstance().preferences
                    .isRegisterVisible()) {
                registerButton.setVisibility(View.VISIBLE);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logs in with the given credentials after trimming them. It skips the checks, login type,
     * country code and encryption that doLogin applies, and passes an empty mode string as
     * doLogin's plain branch does. resolveThirdParty uses it, and the result comes back through
     * onLoginResult.
     */
    public void loginDirect(String username, String password) {

        loginInfo = AccountManager.getInstance();
        loginInfo.setAccount(username.trim());
        loginInfo.setPassword(password.trim());
        ((LoginManager) presenter).login(loginInfo, true, 30 * 1000, "");

    }

    /**
     * Asks the server, through DialogRequestHandler.queryThirdPartyAccount, which account is bound
     * to the platform code and uid passed in by onComplete. The callback scans the "list" array,
     * and every entry whose "opt" is "2" overwrites username and password, so the last match wins.
     * For example, [{opt:"1"},{opt:"2",account:"a",pwd:"p"}] leads to loginDirect("a","p"). With
     * no match the user goes to registration.
     */
    public void resolveThirdParty(String type, String key) {

        new DialogRequestHandler(this, new DialogRequestHandler.ResultCallback2() {
            @Override
            public void onResult(ApiResult event) {
                String username = null;
                String password = null;
                JSONObject jobj = (JSONObject) event.getValue();

                if (jobj != null) {
                    try {
                        JSONArray jarray = jobj.getJSONArray("list");
                        if (jobj.getJSONArray("list") != null) {
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jobj2 = (JSONObject) jarray.get(i);
                                if ("2".equals(jobj2.getString("opt"))) {
                                    password = jobj2.getString("pwd");
                                    username = jobj2.getString("account");
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A missing "list", "opt", "pwd" or "account" key throws JSONException and
                        // ends the scan. Values taken before the failure are kept and the decision
                        // below uses them.
                        e.printStackTrace();
                    }
                }

                // Registration is decided only by username. In the loop the password is assigned
                // before the username, so a matching entry that fails on "account" still ends up
                // here as unregistered. RegisterActivity1 is told through the third_party extra
                // that the user came from a third-party sign-in.
                if (username == null) {
                    Intent intent = new Intent(BaseLoginActivity.this, RegisterActivity1.class);
                    intent.putExtra("third_party", true);
                    startActivity(intent);
                } else {
                    loginInfo.setAccount(username);
                    if (password != null) {
                        loginInfo.setPassword(password);
                        loginDirect(username, password);
                    }
                }
            }
        }).queryThirdPartyAccount(type, key);

    }

    /**
     * Registering this activity as the login listener has to happen before any login starts, or
     * onLoginResult would never be called.
     */
    public void bindListeners() {
        ((LoginManager) presenter).setLoginListener(this);

        // 体验按钮
        if (experienceButton != null) {
            experienceButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (accountDialog == null) {
                                accountDialog = new AccountDialog(BaseLoginActivity.this);
                                accountDialog.setOnSelectListener(new AccountDialog.OnSelectListener() {
                                    @Override
                                    public void onSelect(int position) {
                                        ArrayList<AccountItem> accounts = accountDialog.getItems();
                                        String username = accounts.get(position).account;
                                        String password = accounts.get(position).password;
                                        // Accounts picked in the dialog go through doLogin, so
                                        // they get the same empty-field checks, login type,
                                        // country code and encryption as typed credentials.
                                        doLogin(username, password);
                                        accountDialog.dismiss();
                                    }
                                });
                            }
                            // The dialog is anchored to the root view each time it is shown.
                            accountDialog.showAt(findViewById(R.id.root));

                        }
                    });
        }

        if (thirdPartyButton != null) {
            thirdPartyButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // When ServiceClient.version is "2.0", this button opens the class
                            // named by MyApplication.mainActivityClassName through reflection, and
                            // a bad name is only printed. Otherwise the button toggles
                            // workNumberMode, swaps which input layout is visible and relabels
                            // itself with the mode that is now switched away from.
                            if ("2.0".equals(ServiceClient.version)) {
                                try {
                                    Analytics.track(getApplicationContext(), ActionCodes.THIRD_PARTY_CLICK, null, null);
                                    Intent intent = new Intent(BaseLoginActivity.this, Class.forName(
                                            MyApplication.mainActivityClassName));
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                if (workNumberMode) {
                                    thirdPartyButton.setText(getString(R.string.mobile_login));
                                    if (workNumLayout != null) {
                                        workNumLayout.setVisibility(View.VISIBLE);
                                    }
                                    phoneLayout.setVisibility(View.GONE);
                                    workNumberMode = false;
                                } else {
                                    thirdPartyButton.setText(getString(R.string.work_number_login));
                                    if (workNumLayout != null) {
                                        workNumLayout.setVisibility(View.GONE);
                                    }
                                    phoneLayout.setVisibility(View.VISIBLE);
                                    workNumberMode = true;

                                }

                            }
                        }

                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 3018 is the request code onClick uses when it opens CountryCodeActivity. The
            // returned code is shown as it arrives, and doLogin later keeps it only if it starts
            // with "+".
            case 3018:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    if (b.containsKey("key_country_code")) {
                        // 设置国家代码
                        countryCodeView.setText(b.getString("key_country_code"));
                        Analytics.track(getApplicationContext(), ActionCodes.COUNTRY_CODE_SELECTED, null, b.getString("key_country_code"));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the stored country code and reloads the saved accounts into the spinner. The stored
     * form uses a "00" prefix, and replace turns every "00" into "+", so "0086" becomes "+86", the
     * reverse of what doLogin does. When no AccountManager is returned,
     * AppConfig.DEFAULT_COUNTRY_CODE is shown instead.
     */
    public void refreshAccounts() {

        loginInfo = AccountManager.getInstance();
        if (loginInfo != null) {
            if (countryCodeView != null) {
                countryCodeView.setText(loginInfo.getCountryCode().replace("00", "+"));
            }
        } else {
            if (countryCodeView != null) {
                countryCodeView.setText(AppConfig.DEFAULT_COUNTRY_CODE);
            }
        }
        accountList = ((LoginManager) presenter).getAccounts();
        accountAdapter.clear();

        // Only accounts with an empty type or type "0" are listed. For example, types null, "0"
        // and "1" give two names in the spinner. A null or empty list leaves the adapter empty.
        if (accountList != null && accountList.size() > 0) {
            for (ServerInfo item : accountList) {
                String usertype = item.getType();
                if (!TextUtils.isEmpty(usertype)) {
                    if (usertype.equals("0")) {
                        accountAdapter.add(item.getDisplayName());
                    }
                } else {
                    accountAdapter.add(item.getDisplayName());
                }
            }
        }
        // The adapter is refilled in place and then set on the spinner again, so the spinner shows
        // the new list.
        accountAdapter.notifyDataSetChanged();
        usernameSpinner.setAdapter(accountAdapter);

        Intent intent = getIntent();
        String loginUsername = intent.getStringExtra("username");
        String loginPassword = intent.getStringExtra("password");
        if (!TextUtils.isEmpty(loginUsername) && TextUtils.isEmpty(loginPassword)) {
            doLogin(loginUsername, loginPassword);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers an activity destroyed before initPresenter ran.
        if (this.presenter != null) {
            this.presenter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.track(getApplicationContext(), ActionCodes.ON_PAUSE, null, null);
    }



    /**
     * Runs after a login status of "0" or "-1". On the main thread it starts the location service
     * and shows the prepare_data progress dialog. A worker thread then stops the old service,
     * checks the login heartbeat, syncs groups, uploads logs, starts the recommendation service,
     * starts syncing when a session token exists and opens the main screen. Because that work runs
     * off the main thread, the dialog is hidden by posting MSG_HIDE_PROGRESS to the handler.
     */
    private void syncDataAndEnter() {
        AppLifecycleManager.setupLocationService();
        showProgressDialog(
                R.string.prepare_data, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLifecycleManager.stopMyService(BaseLoginActivity.this);

                AppLifecycleManager.checkLoginHeartbeat();

                ImClientManager.getInstance().getHelper().synGroups();

                AppLifecycleManager.runLogUpload();
                try {
                    if (!MyApplication.getInstance().preferences
                            .getBoolean(
                                    AccountManager.getInstance()
                                            .getUserId()
                                            + "_sync_personalcontact")) {
                    } else {
                        AppLifecycleManager.noOp();
                    }

                    // 推荐关注
                    startService(new Intent(
                            MyApplication.getInstance(),
                            NewRecommendAttentionService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sync starts only with a non-empty session token. A sync state of "0" starts the
                // plain sync service, and any other state starts it with the update-alert variant.
                // Exceptions here are ignored so the main screen still opens.
                try {
                    if (!StringUtils3.isEmpty(AccountManager.getInstance()
                            .getSessionToken())) {
                        if ("0".equals(
                                AccountManager.getInstance().getSyncState())) {
                            AppLifecycleManager.startSynService();
                        } else {
                            AppLifecycleManager.startSynServiceWithUpdateAlert(false, false);
                        }
                    }
                } catch (Exception ex) {
                }

                // 进入主界面
                Intent intentMainActivity = AppLifecycleManager.getMainActivityIntent(BaseLoginActivity.this);
                // Forwards the menu_tag, encryptInfo and video_conf_roomid extras so the main
                // screen receives what this activity was started with.
                copyLoginExtras(intentMainActivity);
                startActivity(intentMainActivity);

                try {
                    handler.obtainMessage(
                            MSG_HIDE_PROGRESS).sendToTarget();
                    finish();
                } catch (Exception e) {
                }


            }
        }).start();

    }


    /**
     * Reached for login status "7". It passes the typed work number and the raw password text to
     * FillMobileActivity and finishes, so pressing back does not return to this screen.
     */
    private void openFillMobile() {
        Intent intent = new Intent(this, FillMobileActivity.class);
        intent.putExtra("workName", workNameView.getText().toString());
        intent.putExtra("password", passwordEdit.getText().toString());
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 根据onKeyDown的返回值
        // 如果是false，则完成系统的默认处理
        // 如果是true，则认为后退事件被忽略，由程序自己处理
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {// 返回键
            // Login type "2" goes straight to the main screen; doLogin itself sets only "0" or
            // "1". Any other type asks the user to confirm before exiting.
            if ("2".equals(loginInfo.getLoginType())) {
                enterMainActivity();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(
                                R.string.exit)
                        .setMessage(
                                R.string.dialog_message)
                        .setPositiveButton(
                                R.string.confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // The exit work is posted to LoginHandler as MSG_EXIT
                                        // rather than done here, so it runs in the handler's exit
                                        // case with its progress dialog and worker thread.
                                        Message msg = Message.obtain();
                                        msg.what = MSG_EXIT;
                                        handler.sendMessage(msg);
                                    }
                                })
                        .setNegativeButton(
                                R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

            }
            return true;
        }
        return false;

    }

    /**
     * Maps the login status to a message code: "0" gives MSG_LOGIN_SUCCESS, "-1" gives
     * MSG_NEED_REG, "7" gives MSG_NEED_PASSWORD, "unknown" gives MSG_PROBLEM, and anything else
     * gives MSG_OTHER_RESULT carrying the error text. For example, status "3" with error "bad
     * password" toasts "bad password". Posting to the handler moves the UI work onto the main
     * thread whatever thread the presenter calls from.
     */
    @Override
    public void onLoginResult(String status, String error,
                              AccountManager info) {
        Message msg = Message.obtain();
        if ("0".equals(
                status)) {
            msg.what = MSG_LOGIN_SUCCESS;
        } else if ("-1".equals(
                status)) {
            msg.what = MSG_NEED_REG;
        } else if ("7".equals(
                status)) {
            msg.what = MSG_NEED_PASSWORD;
        } else if ("unknown".equals(status)) {
            msg.what = MSG_PROBLEM;
        } else {
            msg.what = MSG_OTHER_RESULT;
            msg.obj = error;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onServerInfoReceived(String uid, String version, String address, String port) {

    }

    //region 第三方登录
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * Acts only on four platforms and only when the result map has a non-empty "uid". Each
     * platform stores its own code in ImagePathConfig.loginType, saves the uid in preferences and
     * calls resolveThirdParty with the same code: SINA is "0", TENCENT "1", QQ "5" and WEIXIN "6".
     * Other platforms, or a missing uid, are ignored.
     */
    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

        if (share_media == SHARE_MEDIA.SINA) {
            if (map != null && !TextUtils.isEmpty(map.get("uid"))) {
                ImagePathConfig.loginType = "0";
                MobclickAgent.onEvent(BaseLoginActivity.this, "login_type_sina");
                Analytics.track(getApplicationContext(), ActionCodes.SINA_LOGIN, null, null);
                MyApplication.getInstance().preferences.saveSinaUid(map.get("uid"));
                resolveThirdParty("0", map.get("uid"));
                onShareLoginDone(SHARE_MEDIA.SINA);

            }
        } else if (share_media == SHARE_MEDIA.TENCENT) {
            if (map != null && !TextUtils.isEmpty(map.get("uid"))) {
                ImagePathConfig.loginType = "1";
                MobclickAgent.onEvent(BaseLoginActivity.this, "login_type_qq");
                Analytics.track(getApplicationContext(), ActionCodes.QQ_LOGIN, null, null);
                MyApplication.getInstance().preferences.saveQqUid(map.get("uid"));
                resolveThirdParty("1", map.get("uid"));
                onShareLoginDone(SHARE_MEDIA.TENCENT);
            }
        } else if (share_media == SHARE_MEDIA.QQ) {
            if (map != null && !TextUtils.isEmpty(map.get("uid"))) {
                ImagePathConfig.loginType = "5";
                MobclickAgent.onEvent(BaseLoginActivity.this, "login_type_qq");
                MyApplication.getInstance().preferences.saveQq2Uid(map.get("uid"));
                resolveThirdParty("5", map.get("uid"));

            }
        } else if (share_media == SHARE_MEDIA.WEIXIN) {
            if (map != null && !TextUtils.isEmpty(map.get("uid"))) {
                ImagePathConfig.loginType = "6";
                MobclickAgent.onEvent(BaseLoginActivity.this, "login_type_wechat");
                MyApplication.getInstance().preferences.saveWechatUid(map.get("uid"));
                resolveThirdParty("6", map.get("uid"));
            }
        }

    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // Shows the error's message text as a toast. Cancel and start are ignored.
        toastToMessage(throwable.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }

    private void onShareLoginDone(SHARE_MEDIA shareMedia) {
    }

    //endregion

    @Override
    public void onClick(View v) {
        // super.onClick runs first, and then this switch handles the ids owned by the login
        // screen.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.sinaIV:
                // Each third-party icon checks the network first and starts OAuth with this
                // activity as the listener, so the result arrives in onComplete. loginType is set
                // here and set again there with the same code.
                if (TimeFormatUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                    // 第三方登录
                    ImagePathConfig.loginType = "0";
                    mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.SINA, this);
                } else {
                    toastToMessage(R.string.networktimeout);
                }
                break;
            case R.id.qqIV:
                if (TimeFormatUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                    // 第三方登录 QQ
                    ImagePathConfig.loginType = "5";
                    mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.QQ, this);
                } else {
                    toastToMessage(R.string.networktimeout);
                }
                break;
            case R.id.wechatIV:
                if (TimeFormatUtils.isNetworkAvailable(BaseLoginActivity.this)) {
                    // 第三方登录
                    ImagePathConfig.loginType = "6";
                    mShareAPI.doOauthVerify(BaseLoginActivity.this, SHARE_MEDIA.WEIXIN, this);
                } else {
                    toastToMessage(R.string.networktimeout);
                }
                break;
            case R.id.coutryTV:
                // The request code 3018 must match the case in onActivityResult that reads
                // key_country_code.
                startActivityForResult(new Intent(
                        BaseLoginActivity.this,
                        CountryCodeActivity.class), 3018);
                break;

            case R.id.login_TV_Btn_findpwd:// 找回密码
                Analytics.track(getApplicationContext(), ActionCodes.FIND_PWD_CLICK, null, null);
                startActivity(new Intent(BaseLoginActivity.this,
                        FindPasswordActivity.class));
                break;

            case R.id.login_TV_Btn_login:// 登录
                // 获取服务器地址
                if (AppConfig.CHECK_SERVER_ADDRESS) {
                    try {
                        if (!"com.example.client".equals(
                                AppLifecycleManager.getInstalledPackageName(this))) {
                            if (MyApplication.getInstance()
                                    .preferences.isServerAddressReady()) {

                            } else {
                                toastToMessage(R.string.get_server_address_fail);
                                return;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (workNumberMode) {
                    doLogin(usernameSpinner.getValue(),
                            passwordEdit.getText().toString());
                } else {
                    doLogin(workNameView.getText().toString(),
                            passwordEdit.getText().toString());
                }
                break;
            case R.id.login_Btn_register: // 注册
                Analytics.track(getApplicationContext(), ActionCodes.REGISTER_CLICK, null, null);
                MobclickAgent.onEvent(BaseLoginActivity.this, "oncon_register_click");
                startActivity(new Intent(BaseLoginActivity.this,
                        RegisterActivity1.class));
                break;
            case R.id.login_ET_password_del:
                // The icon is hidden at once. The text watcher would also hide it after
                // setText("").
                passwordEdit.setText("");
                passwordClearButton.setVisibility(View.GONE);
                break;
            case R.id.login_workName_del:
                workNameView.setText("");
                workNameClearButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Checks the input, fills the AccountManager singleton and starts the login. A null, empty or
     * whitespace-only account gets a toast naming the field the current mode expects, and the
     * password is checked the same way. clear() empties the singleton before it is refilled.
     * Username/phone mode sets login type "0" and work-number mode sets "1".
     */
    protected void doLogin(String account, String password) {
        Analytics.track(getApplicationContext(), ActionCodes.LOGIN_CLICK, null, null);
        if (StringUtils3.isEmpty(account)
                || account.trim().length() == 0) {

            if (workNumberMode) {
                toastToMessage(getString(R.string.please_enter)
                        + getString(R.string.username_or_mobile));
            } else {
                toastToMessage(getString(R.string.please_enter)
                        + getString(R.string.work_number));
            }
            return;
        }
        if (StringUtils3.isEmpty(password)
                || password.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter)
                    + getString(R.string.password));
            return;
        }
        loginInfo = AccountManager.getInstance();
        loginInfo.clear();
        if (workNumberMode) {
            loginInfo.setLoginType("0");
            loginInfo.setAccount(account);
        } else {
            loginInfo.setLoginType("1");
            loginInfo.setAccount(account);
        }

        try {
            loginInfo.setPassword(PasswordCodec.toHexString(
                    PasswordCodec.digest(password.getBytes
                            ("UTF-8"))));
            // In username/phone mode with a country view, a code starting with "+" has every "+"
            // turned into "00", so "+86" becomes "0086", and a code without "+" becomes null.
            // Without the view, or in work-number mode, "0086" is sent.
            if (workNumberMode) {
                if (countryCodeView != null) {
                    String countryCode = countryCodeView.getText().toString();
                    if (countryCode.startsWith("+")) {
                        countryCode = countryCode.replace("+", "00");
                    } else {
                        countryCode = null;
                    }
                    loginInfo.setCountryCode(countryCode);
                } else {
                    loginInfo.setCountryCode("0086");
                }
            } else {
                loginInfo.setCountryCode("0086");
            }

        } catch (UnsupportedEncodingException e) {
            Log.e(AppConfig.LOG_TAG,
                    e.getMessage(), e);
        }

        // Both flags must be on for the password to be sent encrypted. It is then encrypted by
        // StringUtils2.encrypt with AppConfig.ENCRYPT_KEY, Base64-encoded without line breaks and
        // sent with the mode "aesbase64". Otherwise the raw password is stored and sent with an
        // empty mode. Both branches replace the stored password, use a 30-second timeout (30 *
        // 1000 ms) and report back through onLoginResult.
        if (AppConfig.ENCRYPT_ENABLED
                && AppConfig.LOGIN_ENCRYPT_ENABLED) {
            byte[] encryptIdentity = StringUtils2.encrypt(
                    password,
                    AppConfig.ENCRYPT_KEY, "");

            String encString = new String(
                    Base64.encode(encryptIdentity,
                            Base64.NO_WRAP));
            // 在info中放密码
            loginInfo.setPassword(encString);

            ((LoginManager) presenter).login(loginInfo,
                    true, 30 * 1000, "aesbase64");
        } else {
            // 在info中放密码
            loginInfo.setPassword(password);

            ((LoginManager) presenter).login(loginInfo,
                    true, 30 * 1000, "");
        }

    }

    /**
     * Used by the back key when the login type is "2". It opens the main screen with the forwarded
     * extras and finishes this one.
     */
    private void enterMainActivity() {
        // 进入主界面
        Intent intentMainActivity = AppLifecycleManager.getMainActivityIntent(this);
        copyLoginExtras(intentMainActivity);
        startActivity(intentMainActivity);
        try {
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * 拼装Intent对象
     *
     * @param intent 要传入登录参数的Intent
     */
    private void copyLoginExtras(Intent intent) {
        // Each extra is copied only if present, so keys that are absent are not added to the new
        // intent.
        if (getIntent().hasExtra("menu_tag")) {
            intent.putExtra("menu_tag", getIntent().getStringExtra("menu_tag"));
        }
        if (getIntent().hasExtra("encryptInfo")) {
            intent.putExtra("encryptInfo", getIntent().getStringExtra("encryptInfo"));
        }
        if (getIntent().hasExtra("video_conf_roomid")) {
            intent.putExtra("video_conf_roomid", getIntent().getStringExtra("video_conf_roomid"));
        }
    }


    /**
     * Static with a weak reference, so messages still queued do not keep a destroyed activity
     * reachable. Each case reads the activity back from the reference before use.
     */
    static class LoginHandler extends Handler {
        WeakReference<BaseLoginActivity> activityRef;

        LoginHandler(BaseLoginActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            BaseLoginActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_HIDE_PROGRESS:// 隐藏对话框

                    activity.hideProgressDialog();

                    break;

                case MSG_LOGIN_SUCCESS:

                    activity.syncDataAndEnter();

                    break;

                // A status of "-1" takes the same path as success and syncs data before entering
                // the main screen.
                case MSG_NEED_REG:

                    activity.syncDataAndEnter();

                    break;
                case MSG_NEED_PASSWORD:

                    activity.openFillMobile();

                    break;
                case MSG_OTHER_RESULT:// 其他情况
                    // Uses the server's error text when there is any. Otherwise it joins the login
                    // and fail strings with a space.
                    String res = (String) msg.obj;
                    if (StringUtils3.isEmpty(res)) {
                        activity.toastToMessage(activity.getString(
                                R.string.login)
                                + " "
                                + activity.getString(R.string.fail));
                    } else {
                        activity.toastToMessage(res);
                    }

                    break;
                case MSG_PROBLEM:
                    activity.toastToMessage(R.string.login_res_null);
                    break;
                // Shows the exiting dialog on the main thread, then a worker thread stops the
                // services, clears the login info, stops the IM client and cancels notifications
                // and the scheduled task. The finally block runs even when a step throws, so the
                // dialog is always hidden and the "com.exit.app" broadcast is always sent.
                case MSG_EXIT:
                    try {
                        activity.showProgressDialog(R.string.exiting, false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppLifecycleManager.stopAllServices();
                                    if (activity.loginInfo != null) {
                                        activity.loginInfo.clear();
                                    }
                                    AppLifecycleManager.stopImClient();
                                    AppLifecycleManager.cancelNotifications();
                                    AppLifecycleManager.cancelScheduledTask();
                                } catch (Exception e) {
                                    Log.e(AppConfig.LOG_TAG,
                                            e.getMessage(), e);
                                } finally {
                                    activity.hideProgressDialog();

                                    // 通知HOME界面退出
                                    Intent intent = new Intent();
                                    intent.setAction("com.exit.app");
                                    AppLifecycleManager.sendPackageBroadcast(activity, intent);
                                }
                            }
                        }).start();
                    } catch (Exception e2) {
                        Log.e(AppConfig.LOG_TAG,
                                e2.getMessage(), e2);
                    }
                    break;
                case MSG_SHARE:
                    // msg.obj must hold a ShareAction. Only a successful share shows a toast;
                    // errors and cancels are silent.
                    final ShareAction action = (ShareAction) msg.obj;
                    BaseActivity.mShareAPI.doShare(activity, action, new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            activity.toastToMessage(R.string.success);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    });
                    break;
                // Posted by onResume so that prefillFromIntent runs after resume has finished.
                case 14:
                    activity.prefillFromIntent();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Message codes switched on by LoginHandler. A duplicate value would fail to compile as a case
     * label, and none may equal the literal 14 that onResume uses for prefill.
     */
    public static final int MSG_LOGIN_SUCCESS = 3;
    public static final int MSG_NEED_REG = 5;
    public static final int MSG_OTHER_RESULT = 1;// 其他情况
    public static final int MSG_NEED_PASSWORD = 6;
    public static final int MSG_HIDE_PROGRESS = 13;
    public static final int MSG_PROBLEM = 9;
    public static final int MSG_EXIT = 7;
    public static final int MSG_SHARE = 8;
}
