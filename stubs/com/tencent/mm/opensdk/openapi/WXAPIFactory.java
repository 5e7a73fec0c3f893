// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.openapi.WXAPIFactory and the WeChat app: WeChat answers a pay
// request by starting the app's <package>.wxapi.WXPayEntryActivity with the user's answer, cancelled (errCode -2) unless
// a test has called answerPaid(true); a test's installed(false) plays a phone without WeChat (sendReq does nothing).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
	private static boolean installed = true;
	private static boolean paid;

	/** Test hook only. */
	public static void installed(boolean installed) {
		WXAPIFactory.installed = installed;
	}

	/** Test hook only: the next payments succeed. */
	public static void answerPaid(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return installed;
			}

			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean sendReq(PayReq req) {
				if (!installed) {
					return false;
				}
				String pkg = context.getPackageName();
				final Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
						.putExtra("_wxapi_baseresp_errcode", paid ? 0 : -2)
						.putExtra("_wxapi_baseresp_errstr", paid ? null : "cancelled")
						.putExtra("_wxapi_payresp_extdata", req.extData).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						context.startActivity(answer);
					}
				});
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
