/*
 * Collects a nickname and head image for a number that has just been verified, then logs in to
 * finish registration or recovery. setupRegisterUi reads the mobile and an int isFind flag sent by
 * the verification screen, and bindListeners enables the title's right view only while the
 * nickname has text. submitRegister reuses the password already held by the AccountManager
 * singleton; LoginManager then reports through onLoginResult, which posts to RegisterStepHandler
 * on the main thread. initPresenter and initViews must both run before bindListeners, and
 * initViews must run before setupRegisterUi.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;

import unnamed.AccountManager;
import unnamed.Analytics;
import unnamed.AppConstants;
import unnamed.AppLifecycleManager;
import unnamed.BaseManager;
import unnamed.Constants2;
import unnamed.ImageSelector;
import unnamed.LoginManager;
import unnamed.StringUtils2;

public class BaseRegisterActivity3 extends BaseActivity implements LoginManager.LoginListener {

	protected TitleView titleView;
	protected TextView nextBtn;
	
	protected EditText nicknameEdit;
	protected EditText passwordEdit;
	protected EditText confirmEdit;
	protected HeadImageView headImage;
	
	protected String mobile;
	
	protected boolean isFind = false;
	
	public BaseManager presenter;
	
	protected RegisterStepHandler uiHandler = new RegisterStepHandler(this);
	
	protected boolean nicknameRequired = true;
	protected boolean passwordRequired = true;
	/**
	 * Recycled in onDestroy if still live; cropBitmap is also passed to ImageSelector with each
	 * image result.
	 */
	protected Bitmap headBitmap;
	protected Bitmap cropBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    public void initPresenter() {
		presenter = new LoginManager(this);
	}
	
    public void initViews() {
		titleView = (TitleView) findViewById(R.id.title);
		titleView.getRightView().setTextColor(getResources().getColor(R.color.title_center_text_color));
		nicknameEdit = (EditText) findViewById(R.id.nickname_ET);
		passwordEdit = (EditText) findViewById(R.id.password_ET);
		confirmEdit = (EditText) findViewById(R.id.confirm_password_ET);
		headImage = (HeadImageView) findViewById(R.id.head_IV);
		nextBtn = (TextView) findViewById(R.id.next);
	}
	
    public void bindListeners() {
		((LoginManager) presenter).setLoginListener((LoginManager.LoginListener) this);
		nicknameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Both branches set the same color, and only clickable and enabled differ: an
				// empty nickname blocks the right title action, and any text enables it again.
				if (StringUtils2.isEmpty(nicknameEdit.getText().toString())) {
					titleView.getRightView().setTextColor(getResources().getColor(R.color.title_center_text_color));
					titleView.getRightView().setClickable(false);
					titleView.getRightView().setEnabled(false);
				} else {
					titleView.getRightView().setTextColor(getResources().getColor(R.color.title_center_text_color));
					titleView.getRightView().setClickable(true);
					titleView.getRightView().setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * The stored password is read before clear resets the singleton and is then written back;
	 * swapping these steps would log in without it. The account becomes the mobile from the
	 * intent, and the invite code is cleared.
	 */
	protected void submitRegister() {

		AccountManager userInfo = AccountManager.getInstance();
		String pwdMd5 = userInfo.getPassword();
		userInfo.clear();
		userInfo.setAccount(mobile);
		userInfo.setPassword(pwdMd5);
		userInfo.setLoginType("0");
		userInfo.setNickname(nicknameEdit.getText().toString().trim());
		userInfo.setInviteCode(null);
		// 注册登陆
		((LoginManager) presenter).login(userInfo, false, 30000, "");
	}
	
	public void setupRegisterUi() {
		Intent intent = getIntent();
		String mNeedChangemobile = intent.getStringExtra("needChangemobile");
		// If the extra is missing it defaults to 1, so the screen shows the register label.
		// BaseRegisterActivity2 sends 0 for recovery, which shows finish instead.
		int isFindFlag = intent.getIntExtra("isFind", 1);
		isFind = (isFindFlag == 0 ? true : false);
		mobile = mNeedChangemobile;
		if (isFind) {
			nextBtn.setText(R.string.finish);
		} else {
			nextBtn.setText(R.string.register);
		}
		headImage.setMobile(mobile);
	}
	
	@Override
	public void onClick(View v) {
        super.onClick(v);
		switch (v.getId()) {
		// Left-title and nickname clicks do nothing beyond super.onClick. With back swallowed in
		// onKeyDown, the user moves forward only through registration.
		case R.id.common_title_TV_left:
			break;
		case R.id.nickname_ET:
			break;
		case R.id.head_IV:
			// Opens the image picker in head-selection mode; its result comes back under request
			// code 200100.
			Intent intent = new Intent(this,
					FriendCicleSelectImageActivity.class);
			intent.putExtra("channel", "mng_self_head");
			intent.putExtra("need_select", 1);
			startActivityForResult(intent, 200100);
			break;
		case R.id.info_btn:
			startActivity(new Intent(this, ConsummationInfoActivity.class));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// All four request codes go through ImageSelector, which receives headImage to update. A
		// failure is logged, and the head image stays as it was.
		switch (requestCode) {
		case 1001:
		case 1002:
		case 2002:
		case 200100:
			try {
				ImageSelector.getInstance(this).handleResult(
						requestCode, cropBitmap, data, headImage);
			} catch (Exception e) {
				Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
			}
			break;
		}
	}
	
	public static class RegisterStepHandler extends Handler {
		/**
		 * Weak so that pending messages do not keep the activity alive; messages are dropped once
		 * it has been collected.
		 */
		WeakReference<BaseRegisterActivity3> ref;
		
		//注册成功
    	private static final int REGISTER_SUCCESS = 3;
    	
    	//注册失败（8）
    	private static final int REGISTER_FAIL_8 = 5;
    	
    	private static final int FAIL = 4;
    	
    	protected RegisterStepHandler(BaseRegisterActivity3 ref) {
    		this.ref = new WeakReference<BaseRegisterActivity3>(ref);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		BaseRegisterActivity3 activity = ref.get();
    		if (activity == null) {
    			return;
    		}
    		switch (msg.what) {
    		// Success and -1 both move on: to RegisterActivity4 when SHOW_REGISTER_STEP4 is on,
    		// leaving this screen on the back stack, otherwise to the main page, which finishes
    		// this screen.
    		case REGISTER_SUCCESS:
    		case REGISTER_FAIL_8:
		    	if (AppConstants.SHOW_REGISTER_STEP4) {
		    		activity.startActivity(new Intent(activity, RegisterActivity4.class));
		    	} else {
		    		activity.enterMainPage();
		    	}
				break;
				
    		case FAIL:
    			String errorMsg = (String) msg.obj;
    			if (StringUtils2.isEmpty(errorMsg)) {
					errorMsg = activity.getString(R.string.login) + " "
							+ activity.getString(R.string.fail);
				}
    			activity.toastToMessage(errorMsg);
    			break;
    		}
    		
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        Analytics.trackPage(Constants2.ACCOUNT_SETUP_PAGE);
        Analytics.track(getApplicationContext(), Constants2.ACCOUNT_SETUP_ENTER, null, null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        Analytics.track(getApplicationContext(), Constants2.ACCOUNT_SETUP_EXIT, null, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null-checked and skipped if already recycled, so a bitmap that was never loaded causes
		// no error.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
		}
		if (cropBitmap != null && !cropBitmap.isRecycled()) {
			cropBitmap.recycle();
		}
	}
	
	/**
	 * Starts the heartbeat and log upload, opens the main screen and finishes this one.
	 */
	private void enterMainPage(){
        AppLifecycleManager.checkLoginHeartbeat();
        AppLifecycleManager.runLogUpload();
        startActivity(AppLifecycleManager.getMainActivityIntent(this));
        finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onLoginResult(String result, String msg, AccountManager myAccountInfo) {
		Message objMsg = Message.obtain();
		// Result 0 is success and -1 is routed the same way; any other result carries msg, which
		// is toasted, with a default text if it is empty.
		if ("0".equals(result)) {
			objMsg.what = RegisterStepHandler.REGISTER_SUCCESS;
		} else if ("-1".equals(result)) {
			objMsg.what = RegisterStepHandler.REGISTER_FAIL_8;
		} else {
			objMsg.what = RegisterStepHandler.FAIL;
			objMsg.obj = msg;
		}
		uiHandler.sendMessage(objMsg);
	}
	
	@Override
	public void onServerInfoReceived(String host, String port, String salt, String loginMode) {
		
	}
}
