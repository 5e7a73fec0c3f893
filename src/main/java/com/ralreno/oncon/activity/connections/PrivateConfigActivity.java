package com.ralreno.oncon.activity.connections;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Private configuration (opened from SettingActivity). */
public class PrivateConfigActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.private_config);
        TextView text = new TextView(this);
        text.setText(R.string.private_config);
        setContentView(text);
    }
}
