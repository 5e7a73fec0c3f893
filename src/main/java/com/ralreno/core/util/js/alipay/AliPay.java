package com.ralreno.core.util.js.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay payment for a web page: runs PayTask off the main thread and hands its result, resultStatus
 * and memo to the listener on the main thread.
 */
public class AliPay {

	public static void alipay(final Activity activity, final String payInfo, final GetPayResultListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Map<String, String> r = new PayTask(activity).payV2(payInfo, true);
				handler.post(new Runnable() {
					public void run() {
						listener.getResult(r.get("result"), r.get("resultStatus"), r.get("memo"));
					}
				});
			}
		}).start();
	}

	public interface GetPayResultListener {
		void getResult(String result, String resultStatus, String memo);
	}
}
