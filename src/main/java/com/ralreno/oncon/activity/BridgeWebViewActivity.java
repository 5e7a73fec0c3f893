package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralreno.core.util.js.GetPhoto;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.webview.BridgeWebView;

/**
 * Hosts a BridgeWebView: loads extra "url"; the page's setWebTitle sets this screen's title bar.
 * Photo results go back to the bridge through GetPhoto.onActivityResult.
 */
public class BridgeWebViewActivity extends FragmentBaseActivity {
	protected BridgeWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bridge_web_view);
		webView = (BridgeWebView) findViewById(R.id.bridge_webview);
		webView.titleView = (TitleView) findViewById(R.id.bridge_title);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GetPhoto.onActivityResult(requestCode, resultCode, data);
	}
}
