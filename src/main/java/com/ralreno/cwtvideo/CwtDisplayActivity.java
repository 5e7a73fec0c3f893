package com.ralreno.cwtvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.core.util.js.OpenCwtDisplay;

/**
 * The screen that a page opens with showLocalVideoOrScreenshot: shows the account and the kind of
 * record (video or screenshot) asked for, and tells the page (OpenCwtDisplay) that it opened.
 */
public class CwtDisplayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("account") + "\n" + getIntent().getStringExtra("type"));
		setContentView(text);
		OpenCwtDisplay.getInstance(this, null).returnopenCwtDisplay();
	}
}
