package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.AccountManager;
import unnamed.ApiResult;
import unnamed.DialogRequestHandler;
import unnamed.StringUtils2;

/**
 * The last register step (MyApplication.changeMobileActivity): nickname, head image and the user's own
 * password (it replaces the one the code step got), then register (BaseRegisterActivity3's steps).
 */
public class RegisterActivity3 extends BaseRegisterActivity3 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.register3);
        initPresenter();
        initViews();
        setupRegisterUi();
        bindListeners();
        titleView.setTitle(getString(isFind ? R.string.find_password : R.string.register));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.next) {
            return;
        }
        final String password = passwordEdit.getText().toString();
        if (StringUtils2.isEmpty(password)) {
            submitRegister();
        } else if (!password.equals(confirmEdit.getText().toString())) {
            toastToMessage(R.string.password_not_match);
        } else {
            new DialogRequestHandler(this, new DialogRequestHandler.ResultCallback2() {
                public void onResult(ApiResult result) {
                    if ("0".equals(result.getStatus())) {
                        AccountManager.getInstance().setPassword(password);
                        submitRegister();
                    } else {
                        toastToMessage(R.string.fail);
                    }
                }
            }).changePassword(mobile, AccountManager.getInstance().getPassword(), password);
        }
    }
}
