package com.ralreno.oncon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AppLifecycleManager;
import unnamed.MoreFragment;

/**
 * The main screen after login: hosts the tab fragments (the "me/more" tab, MoreFragment). An
 * "encryptInfo" extra (scanned contact QR code) is handled on arrival; the "com.exit.app"
 * broadcast closes it.
 */
public class FragmentMainActivity extends FragmentActivity {
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(content.getId(), new MoreFragment()).commit();
        }
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(exitReceiver, new IntentFilter("com.exit.app"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, new IntentFilter("com.exit.app"));
        }
        String qr = getIntent().getStringExtra("encryptInfo");
        if (!TextUtils.isEmpty(qr)) {
            AppLifecycleManager.handleQrCode(qr);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
