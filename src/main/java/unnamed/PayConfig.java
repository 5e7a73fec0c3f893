package unnamed;

/**
 * 支付的全局状态。urlPay（统一下单、选择支付）和 serverUrl（短信验证码）是支付服务器地址的设置，
 * 由接入方（页面的 hostUrl）或测试设置；PrefStore 在 urlPay 为空时读偏好 "urlPay"。
 */
public class PayConfig {
	public static String urlPay;
	public static String serverUrl;
	public static String channelCode;
	public static String sessionId;
	public static String tradeNo;
	public static String orderId;
	public static String originalId;
	public static String advPayXml;
	/** 当前订单 */
	public static OrderInfo currentOrder;
}
