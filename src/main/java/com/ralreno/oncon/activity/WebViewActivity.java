package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.core.util.js.EditContacts;
import com.ralreno.core.util.js.GetPhoto;
import com.ralreno.core.util.js.OpenScan;
import com.ralreno.core.util.js.SelectContacts;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.webview.MyWebView;

import unnamed.WebUrlLauncher;

/**
 * The app's web screen: loads extra "url" (title "title", web app id "app_id") in a MyWebView with
 * the JS bridge. Title bar: back (page history, then close), close, home page and help. Results
 * of screens the JS bridge opens come back through onActivityResult.
 */
public class WebViewActivity extends FragmentBaseActivity {
	protected MyWebView myWebView;
	protected CustomWebTitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		titleView = (CustomWebTitleView) findViewById(R.id.web_title);
		myWebView = (MyWebView) findViewById(R.id.web_content);
		myWebView.setmCustomWebTitleV(titleView);
		titleView.setYxTitleCenterTxt(getPageTitle());
		titleView.setLeftViewOfLeftLL(R.drawable.ic_back);
		titleView.leftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myWebView.goBackOrFinish(true);
			}
		});
		titleView.leftTVImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleView.rightImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myWebView.hasHomePage()) {
					myWebView.loadHomePage();
				}
			}
		});
		titleView.rightCenterImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (myWebView.hasHelpUrl()) {
					myWebView.loadHelpPage();
				}
			}
		});
		myWebView.setAppid(getAppId());
		String url = getPageUrl();
		if (!TextUtils.isEmpty(url)) {
			WebUrlLauncher.loadUrlWithCookies(myWebView, url);
		}
	}

	protected String getPageTitle() {
		String title = getIntent().getStringExtra("title");
		return title == null ? "" : title;
	}

	protected String getAppId() {
		return getIntent().getStringExtra("app_id");
	}

	protected String getPageUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onBackPressed() {
		myWebView.goBackOrFinish(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		myWebView.resumeWebView();
	}

	@Override
	protected void onPause() {
		myWebView.pauseWebView();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		myWebView.onFileChooserResult(requestCode, resultCode, data);
		GetPhoto.onActivityResult(requestCode, resultCode, data);
		OpenScan.onActivityResult(requestCode, resultCode, data);
		SelectContacts.onActivityResult(requestCode, resultCode, data);
		EditContacts.onActivityResult(requestCode, resultCode, data);
	}
}
