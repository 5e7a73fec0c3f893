package com.ralreno.onloc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** A plain onloc screen: a title and one text. */
public abstract class OnlocTextActivity extends Activity {

    protected abstract int titleRes();

    protected abstract String text();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_onloc_text);
        ((TextView) findViewById(R.id.onloc_text_title)).setText(titleRes());
        ((TextView) findViewById(R.id.onloc_text_body)).setText(text());
    }
}
