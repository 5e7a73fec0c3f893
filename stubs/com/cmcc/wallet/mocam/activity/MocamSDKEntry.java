// Stand-in for the CMCC wallet app's (和包) pay screen com.cmcc.wallet.mocam.activity.MocamSDKEntry: it answers the
// calling app's com.cmcc.wallet.openpay.MocamOpenPayEntry with resultCode -1 (the user cancelled), or 0 (paid) after a
// test's answerPaid(true).
package com.cmcc.wallet.mocam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MocamSDKEntry extends Activity {
	private static boolean paid;

	/** Test hook only: the next payments succeed. */
	public static void answerPaid(boolean paid) {
		MocamSDKEntry.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent().setClassName(getIntent().getStringExtra("packageName"),
				"com.cmcc.wallet.openpay.MocamOpenPayEntry");
		answer.putExtra("resultCode", paid ? 0 : -1);
		answer.putExtra("msg", paid ? "支付成功" : "用户取消");
		answer.putExtra("data", getIntent().getStringExtra("orderSession"));
		startActivity(answer);
		finish();
	}
}
