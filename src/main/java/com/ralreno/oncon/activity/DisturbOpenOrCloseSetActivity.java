package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Do-not-disturb settings (opened from SettingActivity). */
public class DisturbOpenOrCloseSetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.disturb_setting);
        TextView text = new TextView(this);
        text.setText(R.string.disturb_setting);
        setContentView(text);
    }
}
