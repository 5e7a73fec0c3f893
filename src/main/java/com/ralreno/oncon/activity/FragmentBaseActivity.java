package com.ralreno.oncon.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/** Base of the app's fragment screens: toasts and a progress dialog that any thread may hide. */
public class FragmentBaseActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(int resId, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(resId));
		progressDialog.setCancelable(cancelable);
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/** Third-party sign-ins (Sina, QQ, WeChat) are held by the UMeng share stand-in, which keeps none, so there is nothing to revoke. */
	public void removeWeiboAuthors() {
	}
}
