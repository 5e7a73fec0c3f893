package com.ralreno.oncon.weex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a weex mini-app page from the network (extra "url") in a WebView. */
public class NetworkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
