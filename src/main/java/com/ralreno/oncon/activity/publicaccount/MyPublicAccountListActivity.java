package com.ralreno.oncon.activity.publicaccount;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** The followed public accounts (opened from the contacts tab). */
public class MyPublicAccountListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.public_account);
        TextView text = new TextView(this);
        text.setText(R.string.public_account);
        setContentView(text);
    }
}
