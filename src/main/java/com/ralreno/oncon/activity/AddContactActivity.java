package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Add a contact (the contacts tab's title button). */
public class AddContactActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_contact);
        TextView text = new TextView(this);
        text.setText(R.string.add_contact);
        setContentView(text);
    }
}
