package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Add-a-friend screen for a scanned contact (extras "qrcode_mobile", "qrcode_name", "isQRCode"). */
public class AddFriendActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_friend);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("qrcode_name") + "\n" + getIntent().getStringExtra("qrcode_mobile"));
        setContentView(text);
    }
}
