package com.ralreno.cwtvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.core.util.js.OpenCwtXHVideo;

/**
 * The vehicle video screen that a page opens with videoSurveillance: shows the device and video
 * server it was asked for, and tells the page (OpenCwtXHVideo) that it opened.
 */
public class CwtXHVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("deviceName") + "\n" + getIntent().getStringExtra("ip") + ":"
				+ getIntent().getStringExtra("transPort"));
		setContentView(text);
		OpenCwtXHVideo.getInstance(this, null).returnopenCwtXHVideo();
	}
}
