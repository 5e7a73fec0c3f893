package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Chat-history retention settings (opened from SettingActivity). */
public class RetainMsgActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.storage_space);
        TextView text = new TextView(this);
        text.setText(R.string.storage_space);
        setContentView(text);
    }
}
