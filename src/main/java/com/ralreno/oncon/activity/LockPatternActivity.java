/*
 * Pattern lock screen that either records a new unlock pattern or checks an entered one against
 * the stored pattern. When nothing is saved, the first drawn pattern is kept in memory and a
 * second, matching drawing is saved through LockPatternStore. When a pattern exists, checkPattern
 * decides whether to unlock, show an error or prompt for a new pattern. On success it starts the
 * activity named in the activity extra, forwarding all extras, and then finishes.
 * MyApplication.lockShowing is true from creation until destruction, and the Back key is
 * swallowed.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.util.Calendar;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AppLifecycleManager;
import unnamed.LockPatternStore;

public class LockPatternActivity extends Activity implements View.OnClickListener {
    private TextView memoView;

    private LockPatternView lockPatternView;
    private LockPatternStore patternStore;

    private ProgressDialog loadingDialog;
    private ProgressDialog progressDialog;
    /**
     * 0 while waiting for the first drawing of a new pattern and 1 while waiting for its
     * confirmation; it is used only when no pattern is saved.
     */
    private int stage = 0;
    private String firstPattern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again in onDestroy.
        MyApplication.getInstance().lockShowing = true;
        setContentView(R.layout.finance_act_lockpattern);

        memoView = (TextView) findViewById(R.id.memo);
        loadingDialog = new ProgressDialog(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.exiting));

        lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
        patternStore = new LockPatternStore(this);
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternStart() {

            }


            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // The saved pattern is read on every detection, so setup or check mode is decided
                // for each attempt rather than once at startup.
                if (TextUtils.isEmpty(patternStore.getSavedPattern())) {
                    // 没有设置过，设置
                    if (stage == 0) {
                        firstPattern = LockPatternStore.patternToString(pattern);
                        memoView.setText(R.string.f_confirm_new_pwd);
                        lockPatternView.clearPattern();
                        stage = 1;
                    } else if (stage == 1) {
                        // Patterns are compared as strings from patternToString; on a mismatch
                        // stage stays 1, so the next drawing is compared against the same first
                        // pattern.
                        if (firstPattern.equals(LockPatternStore.patternToString(pattern))) {
                            patternStore.savePattern(pattern);
                            memoView.setText(R.string.f_pwd_setted);
                            lockPatternView.clearPattern();
                            startRequestedActivity();
                            finish();
                        } else {
                            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            memoView.setText(R.string.f_pwd_error);
                            lockPatternView.clearPattern();
                        }
                    }
                } else {
                    // A result of 1 unlocks, 0 means a wrong pattern, and any other value clears
                    // the view and asks the user to set a pattern.
                    int flag = patternStore.checkPattern(pattern);
                    if (flag == 1) {
                        startRequestedActivity();
                        finish();
                    } else if (flag == 0) {
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        memoView.setText(R.string.f_pwd_error);
                        lockPatternView.clearPattern();
                    } else {
                        lockPatternView.clearPattern();
                        memoView.setText(R.string.f_set_pwd);
                    }
                }
            }
        });
        // The starting prompt depends on whether a pattern is already stored.
        if (TextUtils.isEmpty(patternStore.getSavedPattern())) {
            memoView.setText(R.string.f_set_pwd);
        } else {
            memoView.setText(R.string.f_input_pwd);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing whenever the screen stops means that leaving the lock screen ends it without
        // unlocking.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().lockShowing = false;
    }

    @Override
    public void onResume() {
        // Stores the resume time on the application object.
        MyApplication.getInstance().lastResumeTime = Calendar.getInstance().getTime();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot dismiss the lock.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Other keys return false without calling the superclass handler.
        return false;
    }

    private void startRequestedActivity() {
        // Without an activity extra nothing is started and the caller just finishes; the extra is
        // resolved as a class name, and an unknown name is logged.
        if (getIntent().hasExtra("activity")) {
            try {
                startActivity(new Intent(this, Class.forName(getIntent().getExtras().getString("activity"))).putExtras(getIntent()));
            } catch (ClassNotFoundException e) {
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go2login) {
            // Logs out in the background and clears the stored pattern, so the next lock screen
            // opens in setup mode.
            AppLifecycleManager.logoutInBackground(this, progressDialog);
            patternStore.clearSavedPattern();
            finish();
        }
    }
}
