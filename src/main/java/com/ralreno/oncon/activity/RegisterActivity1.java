package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** First register step (opened from the login screen; extra "third_party" when a third-party login found no account). */
public class RegisterActivity1 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean thirdParty = getIntent().getBooleanExtra("third_party", false);
        setTitle(thirdParty ? R.string.third_party_bind : R.string.register);
        TextView text = new TextView(this);
        text.setText(thirdParty ? R.string.third_party_bind : R.string.register);
        setContentView(text);
    }
}
