/*
 * Logs in with a work number and password instead of a mobile number. The login button checks both
 * fields, fills the AccountManager singleton with login type 1, and starts LoginManager. Its
 * callback onLoginResult posts a code to WorkNoLoginHandler, which runs enterMainPage on success
 * or -1 and toasts the error otherwise. Focus listeners highlight the underline of the field being
 * edited. initViews and initPresenter must both run before bindListeners.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.NewRecommendAttentionService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import unnamed.AccountManager;
import unnamed.Analytics;
import unnamed.AppConstants;
import unnamed.AppLifecycleManager;
import unnamed.BaseManager;
import unnamed.Constants2;
import unnamed.LoginManager;
import unnamed.PasswordCodec;
import unnamed.StringUtils2;

public class BaseWorkNoLoginActivity extends BaseActivity implements LoginManager.LoginListener {

    protected BaseManager presenter;
    protected EditText workNoEdit;
    protected EditText passwordEdit;
    protected TextView loginButton;

    protected View workNoLine;
    protected View passwordLine;

    WorkNoLoginHandler uiHandler = new WorkNoLoginHandler(this);

    protected AccountManager userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initViews() {
        workNoEdit = (EditText) findViewById(R.id.workno_et);
        passwordEdit = (EditText) findViewById(R.id.workno_pwd_et);
        loginButton = (TextView) findViewById(R.id.login_btn);
        workNoLine = (View) findViewById(R.id.workno_line);
        passwordLine = (View) findViewById(R.id.workno_pwd_line);

    }

    protected void initPresenter() {
        presenter = new LoginManager(this);
    }

    protected void bindListeners() {
        ((LoginManager) presenter).setLoginListener((LoginManager.LoginListener) this);
        // Each field swaps its own underline between workno_line_h while focused and workno_line_n
        // otherwise.
        workNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    workNoLine.setBackgroundResource(R.drawable.workno_line_h);
                } else {
                    workNoLine.setBackgroundResource(R.drawable.workno_line_n);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(R.drawable.workno_line_h);
                } else {
                    passwordLine
                            .setBackgroundResource(R.drawable.workno_line_n);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_btn:
                login(workNoEdit.getText().toString(), passwordEdit.getText()
                        .toString());
                break;
            case R.id.common_title_TV_left:
                finish();
                break;
        }
    }

    //登录
    private void login(String workno, String password) {
        // The tap is recorded before validation, so rejected attempts are tracked too.
        Analytics.track(getApplicationContext(), Constants2.WORKNO_LOGIN, null,
                null);
        // Both checks reject empty and whitespace-only input, for example a work number of three
        // spaces. The first missing field is the one reported, and nothing is sent to the server.
        if (StringUtils2.isEmpty(workno) || workno.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter)
                    + getString(R.string.work_number));
        } else if (StringUtils2.isEmpty(password) || password.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter)
                    + getString(R.string.password));
        } else {
            // clear runs before the fields are filled, so this login starts from a reset shared
            // account object.
            userInfo = AccountManager.getInstance();
            userInfo.clear();
            userInfo.setLoginType("1");
            userInfo.setAccount(workno);

            try {
                userInfo.setPassword(PasswordCodec.toHexString(PasswordCodec.digest(password
                        .getBytes("UTF-8"))));
                userInfo.setCountryCode("0086");
            } catch (UnsupportedEncodingException e) {
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            userInfo.setPassword(password);

            ((LoginManager) presenter).login(userInfo, true, 30000, "");
        }
    }

    // 实现接口 登录回调函数
    @Override
    public void onLoginResult(String result, String msg, AccountManager myAccountInfo) {
        // Results 0 and -1 both lead to the main page in the handler; any other result carries the
        // server message for a toast.
        Message objMsg = Message.obtain();
        if ("0".equals(result)) {
            objMsg.what = WorkNoLoginHandler.LOGIN_SUCCESS;
        } else if ("-1".equals(result)) {
            objMsg.what = WorkNoLoginHandler.TOKEN_FAIL;
        } else {
            objMsg.what = WorkNoLoginHandler.FAIL;
            objMsg.obj = msg;
        }
        uiHandler.sendMessage(objMsg);

    }

    @Override
    public void onServerInfoReceived(String host, String port, String salt, String loginMode) {
    }

    /**
     * Static with a weak reference so posted messages do not hold the activity; if the reference
     * has been cleared, the message is dropped.
     */
    static class WorkNoLoginHandler extends Handler {
        WeakReference<BaseWorkNoLoginActivity> ref;

        WorkNoLoginHandler(BaseWorkNoLoginActivity worknoActivity) {
            ref = new WeakReference<>(worknoActivity);
        }

        private static final int FAIL = 1;
        private static final int LOGIN_SUCCESS = 3;
        private static final int TOKEN_FAIL = 5;

        @Override
        public void handleMessage(Message msg) {
            BaseWorkNoLoginActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 登陆成功后
                case LOGIN_SUCCESS:
                    activity.enterMainPage();
                    break;
                case TOKEN_FAIL:
                    activity.enterMainPage();
                    break;
                case FAIL:
                    // A null or empty message falls back to the login and fail strings joined by a
                    // space.
                    String errorMsg = (String) msg.obj;
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errorMsg = activity.getString(R.string.login)
                                + " "
                                + activity.getString(R.string.fail);
                    }
                    activity.toastToMessage(errorMsg);
                    break;
            }
        }
    }

    //工号登录成功后
    private void enterMainPage() {
        // Stops this app's service before starting the heartbeat and log upload, then starts the
        // recommendation service. Each group of steps has its own try, so a failure in one is
        // printed or ignored and the main screen still opens.
        AppLifecycleManager.stopMyService(this);
        AppLifecycleManager.checkLoginHeartbeat();
        AppLifecycleManager.runLogUpload();
        try {
            if(MyApplication.getInstance().preferences.getBoolean(AccountManager.getInstance().getUserId()
                    + "_sync_personalcontact")){
                AppLifecycleManager.noOp();
            }
            startService(new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            // The sync service starts only when a user id is known and its sync state is 0.
            if(!StringUtils2.isEmpty(AccountManager.getInstance().getUserId())){
                if("0".equals(AccountManager.getInstance().getSyncState())){
                    AppLifecycleManager.startSynService();
                }
            }
        }catch(Exception e){
        }
        // The main screen starts before finish, so this activity leaves the back stack once the
        // main screen is on the way.
        startActivity(AppLifecycleManager.getMainActivityIntent(BaseWorkNoLoginActivity.this));
        try{
            finish();
        } catch (Exception e){}
    }
}
