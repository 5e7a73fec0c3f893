package unnamed;

import android.content.Context;
import android.content.Intent;

import com.talterex.pay.sdk.activity.WebActivity;

/**
 * 腾讯财付通支付类
 */
public class ChoosePayWebView extends ChoosePayBase {
	/**
	 * Set once the page has started, so each instance opens it at most once.
	 */
	private Intent intent;

	public ChoosePayWebView(Context context) {
		super(context);
	}

	// 用返回的地址打开网页支付
	@Override
	protected String handleParams(String params) {
		if (intent == null) { // 只打开一次
			intent = new Intent(context, WebActivity.class);
			// The params string is used as the page URL.
			intent.putExtra("url", params);
			intent.putExtra("PayRequestParams", PayConfig.currentOrder);
			intent.putExtra("payTypes", OrderInfo.PayType.tenpay.name());
			context.startActivity(intent);
		}
		return params;
	}
}
