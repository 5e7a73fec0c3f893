/*
 * Translucent activity that takes resultCode (default 0), msg and data from its launching Intent,
 * passes them to the callback set on the WalletSdkLauncher singleton if one exists, then closes at
 * once.
 */
package com.cmcc.wallet.openpay;

import android.app.Activity;
import android.os.Bundle;

import unnamed.WalletSdkLauncher;

/**
 * 钱包支付返回数据处理
 * 
 */
public class MocamOpenPayEntry extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		int resultCode = getIntent().getIntExtra("resultCode", 0);
		String msg = getIntent().getStringExtra("msg");
		String data = getIntent().getStringExtra("data");

		if (WalletSdkLauncher.getInstance().getCallback() != null)
		{
			WalletSdkLauncher.getInstance().getCallback()
					.onPayResult(resultCode, msg, data);
		}
		finish();
	}
}
