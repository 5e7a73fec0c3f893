package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** More profile information (opened from the last register step's info button). */
public class ConsummationInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.consummation_info);
        TextView text = new TextView(this);
        text.setText(R.string.consummation_info);
        setContentView(text);
    }
}
