package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** The top contacts (opened from the contacts tab). */
public class TopContactActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.top_contact);
        TextView text = new TextView(this);
        text.setText(R.string.top_contact);
        setContentView(text);
    }
}
