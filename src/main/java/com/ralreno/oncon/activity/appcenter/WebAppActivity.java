package com.ralreno.oncon.activity.appcenter;

import android.text.TextUtils;

import com.ralreno.oncon.activity.WebViewActivity;

import unnamed.AppInfo;
import unnamed.MoreAppManager;

/**
 * An offline web app: extra "app" (AppInfo) names the app whose package MoreAppManager unpacked;
 * the page is extra "path" inside it (default index.html). Extras "title" and "appid" override the
 * app's name and id.
 */
public class WebAppActivity extends WebViewActivity {

	private AppInfo getApp() {
		return (AppInfo) getIntent().getSerializableExtra("app");
	}

	@Override
	protected String getPageTitle() {
		String title = getIntent().getStringExtra("title");
		return TextUtils.isEmpty(title) && getApp() != null ? getApp().name : super.getPageTitle();
	}

	@Override
	protected String getAppId() {
		String appid = getIntent().getStringExtra("appid");
		return TextUtils.isEmpty(appid) && getApp() != null ? getApp().appId : appid;
	}

	@Override
	protected String getPageUrl() {
		AppInfo app = getApp();
		if (app == null) {
			return null;
		}
		String zip = new MoreAppManager(this).getLocalPath(app);
		if (zip.length() <= 4) {
			return null;
		}
		String path = getIntent().getStringExtra("path");
		return "file://" + zip.substring(0, zip.length() - 4) + "/" + (TextUtils.isEmpty(path) ? "index.html" : path);
	}
}
