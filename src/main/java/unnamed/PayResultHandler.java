/*
 * Submits an order document to the payment server and routes the reply. postOrder shows a loading
 * dialog on the main thread, posts the XML from a worker thread, and hands the outcome to a
 * main-looper Handler as message 0 with the reply or message 2 with an error text. A reply then
 * either starts a payment directly when the order XML names a known PayType code, or opens the
 * mode-selection screen when the JSON reply lists a supported pay type. The constructor also
 * stores the order XML in PayConfig.advPayXml.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.talterex.pay.sdk.activity.PaymentModeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端响应的解析
 */
public class PayResultHandler {

	/**
	 * Raw order XML; it is both posted to the server and scanned for the PayType tag.
	 */
	private String advPayXml;
	private Context context;
	/**
	 * Created on the main thread by postOrder and dismissed by the handler; null until the first
	 * post runs.
	 */
	private LoadingDialog listener;
	private Intent intent;
	/** 应用的APPID */
	private String appId;

	/**
	 * 服务端响应结果的解析
	 * 
	 * @param context
	 *            上下文环境
	 * @param appId
	 *            申请时的应用编号
	 * @param advPayXml
	 *            重定向xml
	 */

	public PayResultHandler(Context context, String appId, String advPayXml) {
		this.context = context;
		this.appId = appId;
		// Also published to the shared PayConfig field, so the most recent handler's XML is
		// visible there.
		PayConfig.advPayXml = this.advPayXml = advPayXml;
	}

	/**
	 * 向支付服务器提交下单XML，结果交给handler：0 下单返回，2 错误信息
	 */
	public void postOrder() {
		// Posted before the worker starts, so on the shared main-thread queue the dialog is
		// created ahead of the reply message that dismisses it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener = new LoadingDialog(context);
				listener.showLoading(ResourceUtil.getStringId(context, "app_progress_msg"));
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as message 0; each checked failure switches it to 2 with an error text
				// before the single send.
				Message msg = handler.obtainMessage(0);
				try {
					// postXml runs on this worker thread; its reply string becomes the message
					// payload.
					msg.obj = new UnifiedPayRequest(context).postXml(advPayXml);
				} catch (PayException e) {
					msg.what = 2;
					msg.obj = e.getMessage();
				} catch (JSONException e) {
					msg.what = 2;
					msg.obj = "JSON转换错误";
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 根据服务端的返回信息或状态分发到指定页面
	 * 
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message dismisses the dialog.
			// what 0 parses the response, 2 opens the notification screen with it, and other
			// values only dismiss.
			if (listener != null) {
				listener.dismissDialog();
			}

			switch (msg.what) {
			case 0:
				// A null reply is dropped once the dialog has closed.
				if (msg.obj != null) {
					handleResult((String) msg.obj);
				}
				break;
			case 2:
				// Opened by action name with the error text as result_response; CLEAR_TOP with
				// SINGLE_TOP reuses an instance already in the task instead of stacking a new one.
				intent = new Intent("com.talterex.pay.NotificationActivity");
				intent.putExtra("result_response", (String) msg.obj);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				break;
			}
		}

	};

	/**
	 * 分析当前应用接入手机钱包响应结果
	 */
	private void handleResult(String result) {
		// PayType comes from the order XML, not the server reply; it is null when the tag is
		// absent, which maps to an empty name below.
		String payType = extractXmlTag("PayType");// 获取重定向参数
		// Parsed before branching because it also saves the trade number.
		boolean isAvailable = parseTradeInfo(result);// 标识响应结果是否正确
		String PayTypeName = "";
		// Codes 1, 2, 4 and 5 map to cmpay, alipay, wechatpay and unionpay; any other code leaves
		// the name empty.
		if ("1".equals(payType)) {
			PayTypeName = OrderInfo.PayType.cmpay.name();
		} else if ("2".equals(payType)) {
			PayTypeName = OrderInfo.PayType.alipay.name();
		} else if ("4".equals(payType)) {
			PayTypeName = OrderInfo.PayType.wechatpay.name();
		} else if ("5".equals(payType)) {
			PayTypeName = OrderInfo.PayType.unionpay.name();
		}
		int result2 = checkPayType(PayTypeName);
		if (result2 == 2) {
			Toast.makeText(context, "无效的支付方式", Toast.LENGTH_LONG).show();
		} else if (result2 == 1) {
			// A recognized PayType skips the selection screen and starts that payment directly,
			// whatever parseTradeInfo returned.
			new PaymentCore(context, PayTypeName, advPayXml).start();
		} else if (isAvailable) {
			// Otherwise a valid reply opens the mode-selection screen with both the order XML and
			// the raw reply; an invalid one ends here.
			intent = new Intent(context, PaymentModeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("advPayXml", advPayXml);
			intent.putExtra("advPayResp", result);
			context.startActivity(intent);
		}
	}

	/**
	 * 解析当前下单返回信息是否正确 检测接口返回报文是否满足应用要求
	 */
	private boolean parseTradeInfo(String result) {
		// Valid only when the reply has tradeNo and a non-empty payTypes string containing one of
		// the listed names; matching is by substring, so "alipay,huafei" passes.
		boolean isAvailable = false;
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("tradeNo")) {
				// The trade number is saved even if payTypes then fails the check.
				PrefStore.saveTradeNo(context, json.getString("tradeNo"));
				if (json.has("payTypes")) {
					String str = json.getString("payTypes");
					if (!TextUtils.isEmpty(str)) {
						if (str.contains(OrderInfo.PayType.alipay.name()) || str.contains(OrderInfo.PayType.cmpay.name())
								|| str.contains(OrderInfo.PayType.wechatpay.name())
								|| str.contains(OrderInfo.PayType.huafei.name()) || str.contains(OrderInfo.PayType.unionpay.name())
								|| str.contains(OrderInfo.PayType.IntegralPay.name())) {
							isAvailable = true;
						}

					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is logged and counts as invalid.
			e.printStackTrace();
		}
		return isAvailable;
	}

	/**
	 * 判断当前获取的PayType是否正确
	 */
	private int checkPayType(String PayTypeName) {
		// Returns 0 for no name, 1 for a supported name, 2 for anything else.
		if (TextUtils.isEmpty(PayTypeName)) {
			return 0;
		} else if (PayTypeName.equals(OrderInfo.PayType.alipay.name())
				|| PayTypeName.equals(OrderInfo.PayType.cmpay.name())
				|| PayTypeName.equals(OrderInfo.PayType.wechatpay.name())
				|| PayTypeName.equals(OrderInfo.PayType.huafei.name())
				|| PayTypeName.equals(OrderInfo.PayType.unionpay.name())) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * 获取重定向数据
	 */
	private String extractXmlTag(String xmlTag) {
		String retStr = null;
		// Matches "PayType>" so the opening tag must carry no attributes; e.g.
		// <PayType>2</PayType> yields "2".
		String entryTag = xmlTag + ">";
		if (advPayXml != null) {
			int start = advPayXml.indexOf(entryTag);
			if (start != -1) {
				start += entryTag.length();
				// The closing tag is searched from the start of the string, and its first match
				// ends the value.
				int stop = advPayXml.indexOf("</" + entryTag);
				retStr = advPayXml.substring(start, stop);
			}
		}
		return retStr;
	}
}
