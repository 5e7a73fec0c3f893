package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

/** The last register step (MyApplication.changeMobileActivity): nickname and head image, then register (BaseRegisterActivity3's steps). */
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
        if (v.getId() == R.id.next) {
            submitRegister();
        }
    }
}
