package com.ralreno.oncon.activity.connections;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** My connections (the personal contacts, opened from the contacts tab). */
public class ConnectionsMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mycircle);
        TextView text = new TextView(this);
        text.setText(R.string.mycircle);
        setContentView(text);
    }
}
