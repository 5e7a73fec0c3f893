package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Choose the company shown in the app centre (tap on its name). */
public class ChooseOrganizationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_organization);
        TextView text = new TextView(this);
        text.setText(R.string.choose_organization);
        setContentView(text);
    }
}
