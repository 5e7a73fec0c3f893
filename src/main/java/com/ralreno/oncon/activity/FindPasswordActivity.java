package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Find-password screen (opened from the login screen). */
public class FindPasswordActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.find_password);
        TextView text = new TextView(this);
        text.setText(R.string.find_password);
        setContentView(text);
    }
}
