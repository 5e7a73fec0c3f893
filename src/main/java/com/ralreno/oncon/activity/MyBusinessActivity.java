package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** My business (opened from the contacts tab). */
public class MyBusinessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.org_category_right);
        TextView text = new TextView(this);
        text.setText(R.string.org_category_right);
        setContentView(text);
    }
}
