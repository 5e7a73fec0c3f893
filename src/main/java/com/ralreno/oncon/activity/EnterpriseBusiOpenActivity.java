package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Open the company's business (offered to an admin whose company has none yet). */
public class EnterpriseBusiOpenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.enterprise_busi_open);
        TextView text = new TextView(this);
        text.setText(R.string.enterprise_busi_open);
        setContentView(text);
    }
}
