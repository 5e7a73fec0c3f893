package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Chat screen of a group (extra "data" = the group's room id). */
public class IMGroupMessageListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String room = getIntent().getStringExtra("data");
        setTitle(room);
        TextView text = new TextView(this);
        text.setText(room);
        setContentView(text);
    }
}
