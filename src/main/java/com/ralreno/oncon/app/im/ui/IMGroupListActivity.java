package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** My groups (opened from the contacts tab). */
public class IMGroupListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_group);
        TextView text = new TextView(this);
        text.setText(R.string.my_group);
        setContentView(text);
    }
}
