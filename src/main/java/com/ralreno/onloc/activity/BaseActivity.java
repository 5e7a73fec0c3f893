package com.ralreno.onloc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import unnamed.AccountManager;
import unnamed.ApiEndpoints;
import unnamed.ApiResult;
import unnamed.NetworkChecker;
import unnamed.StringUtils2;

/**
 * Base of the location module's screens. onCreate runs the steps initAbility, initContentView,
 * initViews, setValues, setListeners and setKeyCodeBackAnim in that order; Back finishes the screen
 * with the keyCodeBack animations.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    public Context context;
    public Object mAbility;
    public int keyCodeBackInAnim;
    public int keyCodeBackOutAnim;
    protected ProgressDialog progressDialog;
    public NetInterface netInterface;

    public abstract void initAbility();

    public abstract void initContentView();

    public abstract void initViews();

    public abstract void setValues();

    public abstract void setListeners();

    public abstract void setKeyCodeBackAnim();

    /**
     * Clicks of the title bar's buttons and of views whose layout says android:onClick="onClick".
     * The title's back button closes a screen that has no onClick of its own.
     */
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.common_title_TV_left && getClass().getMethod("onClick", View.class).getDeclaringClass() == BaseActivity.class) {
                finish();
            }
        } catch (NoSuchMethodException e) {
        }
    }

    /** Reloads the screen's data after a successful request. */
    public void onRefresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = this;
        }
        initAbility();
        initContentView();
        initViews();
        setValues();
        setListeners();
        setKeyCodeBackAnim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (keyCodeBackInAnim != 0 || keyCodeBackOutAnim != 0) {
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Shows a request's message (msg.obj) in a dialog. */
    public void publicDilog(Message msg) {
        showMessage(msg.obj == null ? "" : String.valueOf(msg.obj));
    }

    public void toastToMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** Shows that the operation succeeded. */
    public void publicSuc() {
        showMessage(getString(android.R.string.ok));
    }

    /** Ends the progress shown for a request. */
    public void stopPro(int which) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showNoNet(String message) {
        showMessage(message);
    }

    public void showNoOpenAccount(String message) {
        showMessage(message);
    }

    public void showNoMatchIMEI(String message) {
        showMessage(message);
    }

    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(BaseActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    public interface OngetMobileStatesListener {
        void onNoNet();

        void onGetMobileStates(NetInterfaceStatusDataStruct statusData);
    }

    /**
     * Asks the server for this phone's location-service status (1 open, 2 no account, 3 account to
     * open, 4 IMEI mismatch); the listener is called on a worker thread.
     */
    public void w_getMobileState(final OngetMobileStatesListener listener) {
        if (!new NetworkChecker(this).isNetworkAvailable()) {
            listener.onNoNet();
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ApiResult result = new ApiEndpoints(BaseActivity.this)
                        .fetchMobileStatus(StringUtils2.normalizeMobile(AccountManager.getInstance().getMobile()));
                NetInterfaceStatusDataStruct status = new NetInterfaceStatusDataStruct();
                status.setStatus(result.getStatus());
                status.setMessage(result.getDesc());
                listener.onGetMobileStates(status);
            }
        }).start();
    }
}
