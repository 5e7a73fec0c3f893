package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A news card's page (extras key_news_url, key_news_title; the card also sends msgIdStr, brief, pub_account, author, image_url, isSend). */
public class IMNewsDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("key_news_title"));
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("key_news_url"));
	}
}
