package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** The contact search (the contacts tab's search bar, request 999). */
public class ContactSearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.search_memo_message);
        TextView text = new TextView(this);
        text.setText(R.string.search_memo_message);
        setContentView(text);
    }
}
