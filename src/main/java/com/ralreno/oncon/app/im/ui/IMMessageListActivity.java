package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/** Chat screen with one contact or service (extra "data" = the peer; optional "entrance" = title). */
public class IMMessageListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String peer = getIntent().getStringExtra("data");
        String entrance = getIntent().getStringExtra("entrance");
        setTitle(TextUtils.isEmpty(entrance) ? peer : entrance);
        TextView text = new TextView(this);
        text.setText(peer);
        setContentView(text);
    }
}
