package com.ralreno.oncon.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppPreferences;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.umeng.socialize.UMShareAPI;

import java.util.Locale;

/**
 * Base of the app's screens: progress dialog and toasts, the share API, the screen width, and
 * finishing on the app's exit broadcast ("com.exit.app").
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, OnNotiReceiver.NotiListener {
    public static final String ACTION_EXIT_APP = "com.exit.app";

    public static UMShareAPI mShareAPI;
    public static int screenWidth;
    public static int screenHeight;

    /** Cleared by a screen on resume (LoadingActivity); nothing in this frame reads it yet. */
    public boolean isNeeded = true;

    private ProgressDialog progressDialog;
    private OnNotiReceiver exitReceiver;

    /** The UI language as a language tag, e.g. "zh-CN". */
    public static String getLang() {
        Locale l = Locale.getDefault();
        return l.getCountry().length() == 0 ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareAPI = UMShareAPI.get(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        exitReceiver = new OnNotiReceiver();
        exitReceiver.addNotiListener(ACTION_EXIT_APP, this);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(exitReceiver, new IntentFilter(ACTION_EXIT_APP), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, new IntentFilter(ACTION_EXIT_APP));
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
        super.onDestroy();
    }

    public void initContentView(int layoutRes) {
        setContentView(layoutRes);
    }

    public void finishNoti(String action) {
        if (ACTION_EXIT_APP.equals(action)) {
            finish();
        }
    }

    /** The title's back button (TitleView hands its clicks here) closes a screen that has no onClick of its own. */
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.common_title_TV_left && getClass().getMethod("onClick", View.class).getDeclaringClass() == BaseActivity.class) {
                finish();
            }
        } catch (NoSuchMethodException e) {
        }
    }

    /** The language code the server's interfaces take: "zh" or "en". */
    public String getLangforInterface() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
    }

    public void showProgressDialog(int messageRes, boolean cancelable) {
        showProgressDialog(getString(messageRes), cancelable);
    }

    public void showProgressDialog(final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                }
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void toastToMessage(int messageRes) {
        toastToMessage(getString(messageRes));
    }

    public void toastToMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Forgets the third-party (weibo, QQ, WeChat) accounts bound at login. */
    public void removeWeiboAuthors() {
        AppPreferences p = MyApplication.getInstance().preferences;
        p.saveSinaUid("");
        p.saveQqUid("");
        p.saveQq2Uid("");
        p.saveWechatUid("");
    }
}
