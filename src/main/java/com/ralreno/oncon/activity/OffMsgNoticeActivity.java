package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Offline-message notice settings (opened from SettingActivity). */
public class OffMsgNoticeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.offline_msg_notice);
        TextView text = new TextView(this);
        text.setText(R.string.offline_msg_notice);
        setContentView(text);
    }
}
