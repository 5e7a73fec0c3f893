package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Skin settings (opened from SettingActivity). */
public class SettingSkinActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.skin_setting);
        TextView text = new TextView(this);
        text.setText(R.string.skin_setting);
        setContentView(text);
    }
}
