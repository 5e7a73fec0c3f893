package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** The friends list (opened from the contacts tab). */
public class FriendActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.friend);
        TextView text = new TextView(this);
        text.setText(R.string.friend);
        setContentView(text);
    }
}
