package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** A department of the contacts tab (extras org_enter_code, org_enter_name): shows its name. */
public class DepartmentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("org_enter_name");
        setTitle(name);
        TextView text = new TextView(this);
        text.setText(name);
        setContentView(text);
    }
}
