package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AccountManager;
import unnamed.AppLifecycleManager;

/**
 * Personal-contact cloud sync settings (opened from SettingActivity): one switch, the per-user
 * preference "&lt;userid&gt;_sync_personalcontact" that the start and the contacts tab read. Turning it
 * on starts the sync, off stops it.
 */
public class PersonalContactSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.yixin_cloud);
        final String key = AccountManager.getInstance().getUserId() + "_sync_personalcontact";
        Switch sync = new Switch(this);
        sync.setText(R.string.yixin_cloud);
        sync.setChecked(MyApplication.getInstance().preferences.getBoolean(key));
        sync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                MyApplication.getInstance().preferences.putBoolean(key, on);
                if (on) {
                    AppLifecycleManager.syncPersonalContacts();
                } else {
                    AppLifecycleManager.stopPersonalContactSync();
                }
            }
        });
        setContentView(sync);
    }
}
