package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** An extra register step, shown only when AppConstants.SHOW_REGISTER_STEP4 is set. */
public class RegisterActivity4 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.register);
        TextView text = new TextView(this);
        text.setText(R.string.register);
        setContentView(text);
    }
}
