/*
 * Login screen built on BaseLoginActivity. On creation it finishes every other activity in the
 * application's stack, sets the login layout and then runs the base class setup steps in order.
 * Its only own behaviour is a watcher that shows the username field's clear button while that
 * field holds text.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.socialize.UMAuthListener;

import unnamed.LoginManager;
import unnamed.StringUtils2;

public class LoginActivity extends BaseLoginActivity implements LoginManager.LoginListener, UMAuthListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves this login screen as the only activity kept in the application's stack.
        MyApplication.getInstance().activityStack.finishAllExcept(LoginActivity.class);


        // The layout is set first and bindListeners runs last, after initViews has prepared views
        // such as usernameSpinner, which the watcher below needs.
        initContentView(R.layout.login);
        initPresenter();
        initViews();
        refreshAccounts();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        usernameSpinner.editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only when StringUtils2.length reports non-empty
                // text.
                if (StringUtils2.length(s.toString()) > 0) {
                    usernameSpinner.clearButton.setVisibility(View.VISIBLE);
                } else {
                    usernameSpinner.clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
