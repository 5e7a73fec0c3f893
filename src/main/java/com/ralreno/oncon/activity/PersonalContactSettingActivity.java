package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Personal-contact cloud sync settings (opened from SettingActivity). */
public class PersonalContactSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.yixin_cloud);
        TextView text = new TextView(this);
        text.setText(R.string.yixin_cloud);
        setContentView(text);
    }
}
