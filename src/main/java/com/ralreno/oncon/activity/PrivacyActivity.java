package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Privacy settings (opened from SettingActivity). */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_setting);
        TextView text = new TextView(this);
        text.setText(R.string.privacy_setting);
        setContentView(text);
    }
}
