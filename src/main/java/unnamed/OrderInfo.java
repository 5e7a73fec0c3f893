package unnamed;

import java.io.Serializable;

/**
 * 一笔支付订单：下单XML解析出的字段，加上用户在支付页选择的积分抵用信息。
 */
public class OrderInfo implements Serializable {

	public enum PayType {
		cmpay, alipay, tenpay, wechatpay, unionpay, huafei, IntegralPay
	}

	private String payTypes;
	private String accountType;
	private String accountCode;
	private String transactionId;
	private String orderId;
	private String payAmount;
	private String transactionDate;
	private String payInfo;
	private String originalId;
	private String version;
	private String payNotifyIntUrl;
	private String mergeInfo;
	// 商户下单时带的信息，下单XML里没有
	private String merchantId;
	private String goodsName;
	private String cartItems;
	private String tradeNo;
	private String appId;
	private String orderTime;
	private String extraInfo;
	// 积分抵用
	private String integralPayType;
	private String pointNumber;
	private String moneyDiscount;
	private String verifyCode;

	public String getPayTypes() { return payTypes; }
	public void setPayTypes(String payTypes) { this.payTypes = payTypes; }
	public void setAccountType(String accountType) { this.accountType = accountType; }
	public void setAccountCode(String accountCode) { this.accountCode = accountCode; }
	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public String getPayAmount() { return payAmount; }
	public void setPayAmount(String payAmount) { this.payAmount = payAmount; }
	public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }
	public void setPayInfo(String payInfo) { this.payInfo = payInfo; }
	public String getOriginalId() { return originalId; }
	public void setOriginalId(String originalId) { this.originalId = originalId; }
	public void setVersion(String version) { this.version = version; }
	public String getPayNotifyIntUrl() { return payNotifyIntUrl; }
	public void setPayNotifyIntUrl(String payNotifyIntUrl) { this.payNotifyIntUrl = payNotifyIntUrl; }
	public String getMergeInfo() { return mergeInfo; }
	public void setMergeInfo(String mergeInfo) { this.mergeInfo = mergeInfo; }
	public String getMerchantId() { return merchantId; }
	public String getGoodsName() { return goodsName; }
	public String getCartItems() { return cartItems; }
	public String getTradeNo() { return tradeNo; }
	public String getAppId() { return appId; }
	public String getOrderTime() { return orderTime; }
	public String getExtraInfo() { return extraInfo; }
	public String getIntegralPayType() { return integralPayType; }
	public void setIntegralPayType(String integralPayType) { this.integralPayType = integralPayType; }
	public String getPointNumber() { return pointNumber; }
	public void setPointNumber(String pointNumber) { this.pointNumber = pointNumber; }
	public String getMoneyDiscount() { return moneyDiscount; }
	public void setMoneyDiscount(String moneyDiscount) { this.moneyDiscount = moneyDiscount; }
	public String getVerifyCode() { return verifyCode; }
	public void setVerifyCode(String verifyCode) { this.verifyCode = verifyCode; }
}
