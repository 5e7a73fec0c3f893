package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppConstants;

/** User guide, shown until it has been left once; a tap opens the activity named by extra "nextActivity". */
public class UserGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.user_guide);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
        setContentView(text);
    }

    private void enter() {
        MyApplication.getInstance().preferences.setGuideShown(true);
        String next = getIntent().getStringExtra("nextActivity");
        if (next != null) {
            try {
                Intent intent = new Intent(this, Class.forName(next));
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
        finish();
    }
}
