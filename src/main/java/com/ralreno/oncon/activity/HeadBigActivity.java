package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.widget.HeadImageView;

/** A contact's head picture full screen (extra "data" = the mobile); a tap closes it. */
public class HeadBigActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeadImageView head = new HeadImageView(this);
        head.setMobile(getIntent().getStringExtra("data"));
        head.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(head);
    }
}
