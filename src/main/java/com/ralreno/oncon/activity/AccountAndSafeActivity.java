package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Account and safety settings (opened from SettingActivity). */
public class AccountAndSafeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_and_safe);
        TextView text = new TextView(this);
        text.setText(R.string.account_and_safe);
        setContentView(text);
    }
}
