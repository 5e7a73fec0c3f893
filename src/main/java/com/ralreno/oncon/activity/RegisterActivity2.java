package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

/** The SMS-code step of register, find password, change mobile and third-party bind (BaseRegisterActivity2's steps). */
public class RegisterActivity2 extends BaseRegisterActivity2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.register2);
        initPresenter();
        initViews();
        readIntentExtras();
        bindListeners();
        passwordET.setVisibility(isChangeMobile ? View.VISIBLE : View.GONE);
    }
}
