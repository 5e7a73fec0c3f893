/*
 * Drives the verification-code step shared by registration, password recovery, mobile change and
 * third-party binding. readIntentExtras builds the number to send, then the confirm button sends
 * the code down one of four paths chosen by isChangeMobile, isFind and isThirdParty, while the
 * resend and one-key buttons run their own requests. Results arrive on worker threads or callbacks
 * and are posted as Message codes to RegisterHandler, which acts on the main thread: it stores the
 * returned password, calls registerAccount to log in through LoginManager, then opens the main
 * page or the account setup screen. Subclasses must call initViews before readIntentExtras, and
 * initPresenter before bindListeners.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.Analytics;
import unnamed.ApiEndpoints;
import unnamed.ApiResult;
import unnamed.AppConstants;
import unnamed.AppLifecycleManager;
import unnamed.BaseManager;
import unnamed.BaseServiceTask;
import unnamed.ChatDataCleaner;
import unnamed.Constants2;
import unnamed.DialogRequestHandler;
import unnamed.LoginManager;
import unnamed.ServiceClient;
import unnamed.ServiceRequest;
import unnamed.StringUtils2;

public class BaseRegisterActivity2 extends BaseActivity implements LoginManager.LoginListener {
	
	/**
	 * Created as a LoginManager in initPresenter and cast back to that type everywhere, so
	 * initPresenter must run before bindListeners or any button that logs in.
	 */
	public BaseManager presenter;
	protected AccountManager userInfo;
	
	/**
	 * Read by RegisterHandler after login: true sends the user to the main page, false to the
	 * setup screen opened by openChangeMobile. The one-key button sets it true, and a verified
	 * code that returns a password resets it to false.
	 */
	protected boolean isOneKeyRegister = false;
	/**
	 * Set only when a verified code leads to a new account, so that the next successful login also
	 * sets the first-login preference.
	 */
	protected boolean registered = false;

	/**
	 * Read in onCreate under the lowercase key isfind, while isChangeMobile comes from
	 * readIntentExtras; isThirdParty switches plain verification to account binding.
	 */
	protected boolean isFind = false;
	protected boolean isChangeMobile = false;
	protected boolean isThirdParty = false;
	
	protected String countryCode;
	protected String mobile;
	protected String countryCodePrefix;
	/**
	 * Sent for resend, binding, plain verification and login; domestic numbers stay unprefixed, as
	 * readIntentExtras shows.
	 */
	protected String fullMobile;
	/**
	 * Filled from the server response, under the key pwd or password, before registerAccount
	 * copies it into AccountManager.
	 */
	protected String password;
	protected String nickname;
	protected String inviteCode;
	
	protected boolean isCodeSent = false;
	protected TextView mobileT;
	protected EditText check_code;
	protected TextView resendBtn;
	protected TextView resendMemo;
	protected LinearLayout onekeyReg;
	protected TextView safeMemo;
	protected LinearLayout oneKey_container;
	protected View vLine;
	protected EditText passwordET;
	
	/**
	 * Built once in initViews and shown only when a mobile change returns status 01 or 02.
	 */
	protected AlertDialog reloginWorld;
	
	/**
	 * Created in a field initializer on the main thread, so messages posted from worker threads
	 * are handled on the main thread.
	 */
	protected RegisterHandler uiHandler = new RegisterHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent() != null) {
			isFind = getIntent().getBooleanExtra("isfind", false);
			isThirdParty = getIntent().getBooleanExtra("third_party", false);
		}
		
		isCodeSent = false;
	}
	
	
	public void initPresenter() {
		presenter = new LoginManager(this);
	}
	
	public void initViews() {
		mobileT = (TextView) findViewById(R.id.mobile_TV);
		check_code = (EditText) findViewById(R.id.check_code_ET);
		resendBtn = (TextView) findViewById(R.id.resendTV);
		resendMemo = (TextView) findViewById(R.id.resend_memo);
		onekeyReg = (LinearLayout) findViewById(R.id.onekey_register_ll);
		safeMemo = (TextView) findViewById(R.id.safe_memo);
		passwordET = (EditText) findViewById(R.id.password_ET);
		safeMemo.setText(getString(R.string.comfirm_user_id, getString(R.string.app_name)));
		

        // Confirming signs the user out on a worker thread. A throwing cleanup step skips the
        // steps after it, but the finally block still hides the progress indicator and starts the
        // launch screen.
        reloginWorld = new AlertDialog.Builder(this)
                .setMessage(R.string.relogin_yx)
                .setNegativeButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {

                                    showProgressDialog(R.string.exiting, false);
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                AppLifecycleManager.stopAllServices();
                                                MyApplication.getInstance().preferences
                                                        .setLoginState("0");
                                                AppLifecycleManager.stopImClient();
                                                AppLifecycleManager
                                                        .cancelNotifications();
                                                AccountManager.getInstance().clear();
                                                AccountManager.getInstance().clearSaved();
                                                ChatDataCleaner.clear();
                                                //清除绑定的微博认证信息
                                                removeWeiboAuthors();
                                            } catch (Exception e) {
                                                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                            } finally {
                                                hideProgressDialog();
                                                Intent i = AppLifecycleManager.getLaunchIntent(BaseRegisterActivity2.this);
                                                startActivity(i);
                                            }
                                        }
                                    }).start();

                                } catch (Exception e) {
                                    Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                                }
                            }
                        }).create();
	}

	public void bindListeners() {
		((LoginManager) presenter).setLoginListener((LoginManager.LoginListener) this);
	}
	
	public void readIntentExtras() {
		
		// The extra key is spelled coutryCode and must match the sender. If the extra is missing,
		// countryCode is null and the replace call below throws.
		countryCode = getIntent().getStringExtra("coutryCode");
		mobile = getIntent().getStringExtra("mobile");
		isChangeMobile = getIntent().getBooleanExtra("isChangeMobile", false);

		mobileT.setText(countryCode + " " + mobile);
		
		// countryCodePrefix格式如 0086，fullMobile格式如 008613000000000，国内号码不带前缀
		countryCodePrefix = countryCode.replace("+", "00");
		// Example: +44 with 7700000000 gives prefix 0044 and fullMobile 00447700000000, while +86
		// keeps the bare mobile number.
		fullMobile = "0086".equals(countryCodePrefix) ? mobile : countryCodePrefix + mobile;
	}
	
	@Override
	public void onClick(View v) {
        super.onClick(v);
		switch (v.getId()) {
		// The title back button is the only way out of this screen, because onKeyDown swallows the
		// hardware back key.
		case R.id.common_title_TV_left:
			Analytics.track(getApplicationContext(), Constants2.VERIFY_BACK, null, null);
			closeActivity();
			break;
		case R.id.resendTV:// 重新获取验证码
			// The request runs off the main thread. Any status other than 0, including a null
			// status, shows the failure toast.
			new Thread(new Runnable() {
				public void run() {
					ApiResult sent = new ServiceClient(BaseRegisterActivity2.this).sendVerifyCode(fullMobile);
					toastToMessage("0".equals(sent.getStatus()) ? R.string.verifycode_sent : R.string.send_verifycode_fail);
				}
			}).start();
			break;
		case R.id.confirm:// 确定验证码

			Analytics.track(getApplicationContext(), Constants2.VERIFY_CONFIRM, null, null);
			submitVerifyCode();
			break;

		case R.id.onekey_register:// 一键登录
			// Set before the request so that a later successful login goes to the main page
			// instead of the setup screen.
			isOneKeyRegister = true;
			((LoginManager) presenter).oneKeyLogin(AccountManager.getInstance(), true, isThirdParty, new RegisterResultCallback() {
                @Override
                public void onResult(String returnCode, String msg, AccountManager myAccountInfo) {

                    // Only return codes 1 and -2 are mapped. Any other code posts a message whose
                    // what is 0; no case in RegisterHandler matches it, so it is ignored.
                    Message objMsg = Message.obtain();
                    if ("1".equals(returnCode)) {
                        objMsg.what = RegisterHandler.REGISTER_FAIL_ONEKEY2;
                    } else if ("-2".equals(returnCode)) {
                        objMsg.what = RegisterHandler.REGISTER_FAIL_ONEKEY;
                        objMsg.obj = msg;
                    }
                    uiHandler.sendMessage(objMsg);
                }
            });
			break;

		default:
			break;

		}
	}



	private void submitVerifyCode() {
		String code = check_code.getText().toString().trim();
		// The code is trimmed first, so a whitespace-only entry is treated as empty and nothing is
		// sent.
		if (StringUtils2.isEmpty(code)) {
			toastToMessage(R.string.please_enter_verifycode);
		} else {
			// Branch order sets precedence: mobile change, then recovery, then binding, then plain
			// registration. Recovery sends countryCodePrefix + mobile, which keeps the prefix even
			// for domestic numbers: +86 with 13000000000 gives 008613000000000, while the other
			// paths send fullMobile, 13000000000.
			if (isChangeMobile) {
				String pasw = passwordET.getText().toString();
				changeMobile(code, pasw);
			} else if (isFind) {
				((LoginManager) presenter).verifyCode(countryCodePrefix + mobile, code, isFind);
			} else {
				if (isThirdParty) {
					// On status 0 the pwd value from the response is stored and registerAccount
					// logs in. Statuses 1 and 2 show their own toasts, and a null result or any
					// other status does nothing. A missing pwd key makes getString throw; the
					// exception is caught and printed, so no login follows.
					DialogRequestHandler dialogRequestHandler = new DialogRequestHandler(
							this, new DialogRequestHandler.ResultCallback2() {
                        public void onResult(ApiResult result) {

                            if (result != null) {
								String status = result.getStatus();
								if ("0".equals(status)) {
									Analytics.track(getApplicationContext(), Constants2.THIRD_PARTY_BIND_SUCCESS,
											null, null);
									JSONObject rt = (JSONObject) result
                                            .getValue();
									try {
										if (rt
                                                .getString("pwd") != null) {
											password = rt.getString("pwd");
											registerAccount();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if ("1".equals(status)) {
									toastToMessage(R.string.weibo_bind_fail);
								} else if ("2".equals(status)) {
									toastToMessage(R.string.mobile_bindandupdate_2);
								}
							}
						}
					});
					dialogRequestHandler.bindThirdParty(fullMobile,
							code);
				} else {
					// 验证手机
					ServiceRequest request = new ServiceRequest(this,
							new BaseServiceTask.MobileVerifyCallback() {
								public void onResult(ApiResult result) {

									uiHandler.obtainMessage(
                                            RegisterHandler.VERIFY_CALLBACK, result)
											.sendToTarget();
								}
							});
					request.checkVerifyCode(fullMobile, code);
				}
			}
		}
	}

	/**
	 * Shows a progress indicator, then calls the change-mobile endpoint on a worker thread with
	 * the prefixed number, the code and the password typed on this screen. Each status maps to a
	 * handler code, and every handler case for these codes hides the indicator.
	 */
	private void changeMobile(final String code, final String psw) {
		showProgressDialog(R.string.wait, false);
		 new Thread(new Runnable() {
			 @Override  
	            public void run() { 
				 ApiEndpoints request = new ApiEndpoints(BaseRegisterActivity2.this);
				 ApiResult apiResult = request.changeMobile(AccountManager.getInstance().getUserId(),
							 countryCodePrefix + mobile, code, countryCodePrefix, psw);
					
				 // Statuses 01 and 02 share one code that opens the relogin dialog. Statuses 2 to
				 // 5 map to codes whose handlers toast the server description. Anything else,
				 // including a null status, falls to the generic failure.
				 if ("01".equals(apiResult.getStatus())){
					 Message message = Message.obtain(); 
					 message.obj = apiResult;
					 message.what = RegisterHandler.CHANGE_MOBILE_TWOTIMES;
					 uiHandler.sendMessage(message);
				 }else if ("02".equals(apiResult.getStatus())){
					 Message message = Message.obtain(); 
					 message.obj = apiResult;
					 message.what = RegisterHandler.CHANGE_MOBILE_TWOTIMES;
					 uiHandler.sendMessage(message);
				 }else if ("2".equals(apiResult.getStatus())){
					 Message message = Message.obtain(); 
					 message.obj = apiResult;
					 message.what = RegisterHandler.CHANGE_MOBILE_MOBILE_EXIST;
					 uiHandler.sendMessage(message);
				 } else if ("3".equals(apiResult.getStatus())){
					 Message message = Message.obtain(); 
					 message.obj = apiResult;
					 message.what = RegisterHandler.CHANGE_MOBILE_MOBILE_EXIST_NOT_FORBIDDEN;
					 uiHandler.sendMessage(message);
				 } else if ("4".equals(apiResult.getStatus())){
					 Message message = Message.obtain(); 
					 message.obj = apiResult;
					 message.what = RegisterHandler.CHANGE_MOBILE_VERIFY_WRONG;
					 uiHandler.sendMessage(message);
				 } else if ("5".equals(apiResult.getStatus())){
					 Message message = Message.obtain(); 
					 message.obj = apiResult;
					 message.what = RegisterHandler.CHANGE_MOBILE_VERIFY_TOMANY_TIMES;
					 uiHandler.sendMessage(message);
				 }else{
					 Message message = Message.obtain(); 
					 message.obj = apiResult;
					 message.what = RegisterHandler.CHANGE_MOBILE_OTHERS_FAIL;
					 uiHandler.sendMessage(message);
				 }
				 
	            } 
	        }).start(); 
	}

	
	/**
	 * Resets the shared AccountManager singleton and fills in the mobile-login fields, then logs
	 * in. The password must already be set from the server response. nickname and inviteCode are
	 * passed as they stand, so they are null unless assigned earlier. The outcome returns through
	 * onLoginResult.
	 */
	private void registerAccount() {
        userInfo = AccountManager.getInstance();
        userInfo.clear();
        userInfo.setLoginType("0");
        userInfo.setAccount(fullMobile);
        userInfo.setPassword(password);
        userInfo.setNickname(nickname);
        userInfo.setInviteCode(inviteCode);
        
        ((LoginManager) presenter).login(userInfo, isOneKeyRegister, 30000, "");
	}

	//手机注册登录成功后
    private void enterMainPage(){
        // Starts the login heartbeat and log upload before opening the main screen, then finishes
        // so that this screen does not stay on the back stack.
        AppLifecycleManager.checkLoginHeartbeat();
        AppLifecycleManager.runLogUpload();
        startActivity(AppLifecycleManager.getMainActivityIntent(this));
        finish();
    }

	/**
	 * Looks up the target activity by class name at runtime. If the name does not resolve, the
	 * exception is only printed and the user stays here. isFind is sent as an int, 0 for recovery
	 * and 1 otherwise, which is the form BaseRegisterActivity3.setupRegisterUi reads.
	 */
	private void openChangeMobile() {
		try {

			Intent intent = new Intent(this, Class
					.forName(MyApplication.changeMobileActivity));
			intent.putExtra("needChangemobile", mobile);
			intent.putExtra("isFind", isFind ? 0 : 1);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// 注册登录结果回调
	@Override
	public void onLoginResult(String result, String msg, AccountManager myAccountInfo) {

		// Result 0 means success, and -1 is routed the same way by the handler; any other result
		// carries msg for a toast. Posting through uiHandler moves the work to the main thread,
		// whichever thread LoginManager calls back on.
		Message objMsg = Message.obtain();
		if ("0".equals(result)) {
			objMsg.what = RegisterHandler.REGISTER_SUCCESS;
		} else if ("-1".equals(result)) {
			objMsg.what = RegisterHandler.REGISTER_FAIL_8;
		} else {
			objMsg.what = RegisterHandler.FAIL;
			objMsg.obj = msg;
		}
		uiHandler.sendMessage(objMsg);
	}

	@Override
	public void onServerInfoReceived(String host, String port, String salt, String loginMode) {
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that pressing it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        finish();
    }
    
    public static class RegisterHandler extends Handler {
    	/**
    	 * Held weakly so that queued messages do not keep a finished activity in memory; get
    	 * returns null once the activity has been collected.
    	 */
    	WeakReference<BaseRegisterActivity2> ref;
    	
    	//注册成功
    	private static final int REGISTER_SUCCESS = 3;
    	
    	//注册失败（8）
    	private static final int REGISTER_FAIL_8 = 5;
    	private static final int REGISTER_FAIL_ONEKEY = 6;
    	
    	//一键登录失败
    	private static final int REGISTER_FAIL_ONEKEY2 = 7;
    	
    	//发送验证码后的回调
    	private static final int VERIFY_CALLBACK = 9;
    	
    	//更换手机号码2次验证问题
    	private static final int CHANGE_MOBILE_TWOTIMES = 11;
    	
    	//更换手机号码，手机号已存在
    	private static final int CHANGE_MOBILE_MOBILE_EXIST = 13;
    	
    	//更换手机号码，手机号已存在,但没有被imlock住
    	private static final int CHANGE_MOBILE_MOBILE_EXIST_NOT_FORBIDDEN = 14;
    	
    	//手机验证码错误
    	private static final int CHANGE_MOBILE_VERIFY_WRONG = 15;
    	
    	//手机验证码错误次数过多
    	private static final int CHANGE_MOBILE_VERIFY_TOMANY_TIMES = 16;
    	
    	
    	//更换手机号码，其他原因失败
    	private static final int CHANGE_MOBILE_OTHERS_FAIL = 12;
    	
    	private static final int FAIL = 1;
    	
    	protected RegisterHandler(BaseRegisterActivity2 ref) {
    		this.ref = new WeakReference<BaseRegisterActivity2>(ref);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {

    		// Any exception in the switch, such as a JSON key missing in VERIFY_CALLBACK, is
    		// caught here, reported to the analytics SDK and logged, so it never reaches the main
    		// looper.
    		try {
                BaseRegisterActivity2 activity = ref.get();
                switch (msg.what) {
			
    			case REGISTER_SUCCESS:
    				
                    // Only a newly created account, flagged in VERIFY_CALLBACK, sets the
                    // first-login preference. One-key logins go straight to the main page; all
                    // others continue to account setup.
                    if(activity.registered){
                        MyApplication.getInstance().preferences.setFirstLogin(true);
                    }
                    if (activity.isOneKeyRegister) {
                        activity.enterMainPage();
                    } else {
                        activity.openChangeMobile();
                    }
    				break;
    				
    			// Result -1 takes the same route as success but does not set the first-login
    			// preference.
    			case REGISTER_FAIL_8:
    				if (activity.isOneKeyRegister) {
                        activity.enterMainPage();
                    }else{
                        activity.openChangeMobile();
                    }
    				break;
    			
    			case FAIL:
    				String errorMsg = (String) msg.obj;

    				// A null or empty server message falls back to the login and fail strings
    				// joined by a space.
    				if (StringUtils2.isEmpty(errorMsg)) {
    					errorMsg = activity.getString(R.string.login)
    							+ " "
    							+ activity.getString(R.string.fail);
    				}
    				activity.toastToMessage(errorMsg);
    				break;
    				
    			//一键登录失败
    			case REGISTER_FAIL_ONEKEY:
    				activity.toastToMessage(activity.getString(R.string.one_login_socket_exception));
    				break;
    			//完成按钮注册失败
    			case REGISTER_FAIL_ONEKEY2:

    				activity.toastToMessage(activity.getString(R.string.onekey_register_fail));
    				break;
    			
    			case VERIFY_CALLBACK:
    				ApiResult result1 = (ApiResult) msg.obj;
    				// Statuses 0 and 5 are handled the same way: the server's password is stored,
    				// isOneKeyRegister is cleared so the later login opens account setup, and
    				// registered is set for the first-login flag. Any other status shows the
    				// generic failure toast.
    				if ("0".equals(result1.getStatus())) {
    					Analytics.track(activity, Constants2.REGISTER_DONE, null, null);
    					
    					JSONObject jsonObject = (JSONObject) result1.getValue();
    					activity.password = jsonObject.getString("password");
    					
    					MobclickAgent.onEvent(activity, "oncon_register_regist");
    					
    					activity.isOneKeyRegister = false;
    					activity.registered = true;
    					activity.registerAccount();
    					

    				} else if ("5".equals(result1.getStatus())) {
    					//先注册
                        JSONObject jsonObject=(JSONObject)result1.getValue();
                        activity.password = jsonObject.getString("password");
                        
                        MobclickAgent.onEvent(activity, "oncon_register_regist");
                        
                        activity.isOneKeyRegister = false;
                        activity.registered = true;
                        activity.registerAccount();
    					
    				} else {
    					activity.toastToMessage(R.string.fail);
    				}
    				break;
    				
    			// After the server description, the dialog built in initViews opens; confirming it
    			// signs the user out and restarts at the launch screen.
    			case CHANGE_MOBILE_TWOTIMES:
    				activity.hideProgressDialog();
    				ApiResult result_1 = (ApiResult) msg.obj;
    				activity.toastToMessage(result_1.getDesc());
    				activity.reloginWorld.show();
    				break;
    				
    			case CHANGE_MOBILE_MOBILE_EXIST:
    				activity.hideProgressDialog();
    				ApiResult result2 = (ApiResult) msg.obj;
    				activity.toastToMessage(result2.getDesc());
    				break;
    			case CHANGE_MOBILE_MOBILE_EXIST_NOT_FORBIDDEN:
    				activity.hideProgressDialog();
    				ApiResult result3 = (ApiResult) msg.obj;
    				activity.toastToMessage(result3.getDesc());
    				break;
    			case CHANGE_MOBILE_VERIFY_WRONG:
    				activity.hideProgressDialog();
    				ApiResult result4 = (ApiResult) msg.obj;
    				activity.toastToMessage(result4.getDesc());
    				break;
    			case CHANGE_MOBILE_VERIFY_TOMANY_TIMES:
    				activity.hideProgressDialog();
    				ApiResult result5 = (ApiResult) msg.obj;
    				activity.toastToMessage(result5.getDesc());
    				break;
    			case CHANGE_MOBILE_OTHERS_FAIL:
    				activity.hideProgressDialog();
    				activity.toastToMessage(R.string.fail);
    				break;
    				
    			}
    		} catch (Exception e) {
    			MobclickAgent.reportError(ref.get(), e);
    			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
    		}
    	}
    }
    
    /**
     * Callback used by the one-key button. Its implementation only maps the return code to a
     * message and posts it to uiHandler.
     */
    public interface RegisterResultCallback{
    	
    	public void onResult(String result, String msg, AccountManager myAccountInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPage(Constants2.VERIFY_PAGE);
        Analytics.track(getApplicationContext(), Constants2.VERIFY_ENTER, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.track(getApplicationContext(), Constants2.VERIFY_EXIT, null, null);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
