package unnamed;

import android.content.Context;

import org.json.JSONException;

import unnamed.OrderInfo.PayType;

/**
 * 按支付方式分派支付
 */
public class PayDispatcher {
	/**
	 * pay returns whatever this holds, so a pay type with no case returns the previous result, or
	 * null on a fresh instance.
	 */
	private String result;
	private Context context;

	public PayDispatcher(Context context) {
		this.context = context;
	}

	// 话费支付直接返回重定向状态
	private void redirectStatus(OrderInfo orderInfo) {
		// Built locally with no server call; every field comes straight from orderInfo.
		result = "{\"status\":\"8010\","
				+ "\"payAmount\":\"" + orderInfo.getPayAmount() + "\","
				+ "\"orderId\":\"" + orderInfo.getOrderId() + "\","
				+ "\"transactionId\":\"" + orderInfo.getTransactionId() + "\","
				+ "\"statusInfo\":\"" + "重定向" + "\","
				+ "\"payNotifyIntURL\":\"" + orderInfo.getPayNotifyIntUrl()
				+ "\"," + "\"type\":\"huafei\"" + "}";
	}

	// OPENPAYWEB
	private void openPayWeb(PayType payType) throws JSONException, PayException {
		this.result = new ChoosePayWebView(context).choosePay(payType);

	}

	// UNIONPAY类型
	private void payInActivity(PayType payType, OrderInfo orderInfo)
			throws JSONException, PayException {
		this.result = new ChoosePayActivity(context, orderInfo)
				.choosePay(payType);
	}

	// WECHATPAY类型
	private void payWechat(PayType payType) throws JSONException, PayException {
		result = new WechatPay(context).choosePay(payType);
	}

	// 移动官方支付
	private void payCmcc(PayType payType, OrderInfo orderInfo)
			throws JSONException, PayException {
		result = new ChoosePayDirect(context, orderInfo).choosePay(payType);
	}

	// 支付宝支付
	private void payAlipay(PayType payType, OrderInfo orderInfo)
			throws JSONException, PayException {
		result = new AlipayPayment(context, orderInfo).choosePay(payType);
	}

	/**
	 * Returns the server params string unchanged.
	 */
	private void payIntegral(PayType payType) throws JSONException,
			PayException {
		result = new ChoosePayString(context).choosePay(payType);
	}

	/**
	 * Every type except huafei makes a choose-pay request. Only cmpay, alipay and unionpay use
	 * orderInfo.
	 */
	public String pay(PayType payType, OrderInfo orderInfo)
			throws JSONException, PayException {
		switch (payType) {
		case cmpay:
			payCmcc(payType, orderInfo);
			break;
		case alipay:
			payAlipay(payType, orderInfo);
			break;
		case tenpay:
			openPayWeb(payType);
			break;
		case unionpay:
			payInActivity(payType, orderInfo);
			break;
		case wechatpay:
			payWechat(payType);
			break;
		case huafei:
			redirectStatus(orderInfo);
			break;
		case IntegralPay:
			payIntegral(payType);
			break;
		}
		return result;
	}
}
