package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.AccountManager;
import unnamed.AppInfo;
import unnamed.AppRequestParams;
import unnamed.DownloadListener2;
import unnamed.MoreAppManager;

/**
 * Details of one app (extra "data", an AppInfo) with a button that opens or downloads it. The
 * result always carries the app under "data" and its status on arrival under "oldInstallStatus".
 */
public class MoreAppDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AppInfo app = (AppInfo) getIntent().getSerializableExtra("data");
		Intent result = new Intent();
		result.putExtra("data", app);
		result.putExtra("oldInstallStatus", app.status);
		setResult(RESULT_OK, result);
		setTitle(app.appName);
		TextView info = new TextView(this);
		info.setText(app.version);
		Button open = new Button(this);
		open.setText(R.string.moreapp_open);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AppRequestParams params = new AppRequestParams();
				params.mobile = AccountManager.getInstance().getMobile();
				final MoreAppManager manager = new MoreAppManager(MoreAppDetailActivity.this);
				// a native app or a plugin package that is missing or older than the server's is fetched here; open would only ask again
				final boolean isNative = "native".equals(app.appType);
				if (!isNative && !("plugin".equals(app.appType) && manager.hasPageUrl(app))
						|| manager.getPackageInfo(app) != null && !manager.needsUpgrade(app, manager.getInstalledPackages())) {
					manager.open(app, params);
					return;
				}
				manager.downloadApp(app, new DownloadListener2() {
					public void onStart(int total) {
						app.totalSize = total;
						app.downloadedSize = 0;
					}

					public void onProgress(int pos, int op) {
						if (op == 2) {
							app.downloading.set(false);
							manager.showToast(R.string.download_failed);
							return;
						}
						app.downloadedSize = op == 0 ? app.downloadedSize + pos : pos;
						if (app.downloadedSize >= app.totalSize) {
							app.downloading.set(false);
							manager.fileCache.remove(app.downloadUrl);
							if (isNative) {
								manager.installer.install(app.filePath);
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										manager.open(app, params);
									}
								});
							}
						}
					}
				}, false);
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(info);
		layout.addView(open);
		setContentView(layout);
	}
}
