package com.ralreno.oncon.activity;

import android.os.Bundle;

import com.ralreno.oncon.R;

/** Login by work number and password (BaseWorkNoLoginActivity's steps). */
public class WorkNoLoginActivity extends BaseWorkNoLoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.workno_login);
        initPresenter();
        initViews();
        bindListeners();
    }
}
