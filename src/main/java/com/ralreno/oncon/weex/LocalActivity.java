package com.ralreno.oncon.weex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a weex mini-app page from its unzipped local folder (extra "url", a file path), in a WebView. */
public class LocalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl("file://" + getIntent().getStringExtra("url"));
	}
}
