package com.ralreno.oncon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralreno.core.util.js.webchatpay.WebchatPay;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.OrderInfo;
import unnamed.PayConfig;
import unnamed.ResultBuilder;

/**
 * 微信支付结果：页面发起的支付（WebchatPay）直接回调页面；支付模块发起的支付以广播
 * android.intent.action.MY_BROADCAST（result_response）送给 PaymentModeActivity / PaymentCore。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (WebchatPay.isInit()) {
			WebchatPay.getInstance().returnResult(resp.errCode == 0 ? 0 : 1, ((PayResp) resp).extData);
			return;
		}
		OrderInfo order = PayConfig.currentOrder;
		String status = resp.errCode == 0 ? "0" : resp.errCode == -2 ? "6001" : "1";
		String info = resp.errCode == 0 ? "支付成功" : resp.errCode == -2 ? "支付取消" : "支付失败";
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.setPackage(getPackageName());
		intent.putExtra("result_response", ResultBuilder.buildResult(status, info, order.getTransactionId(),
				order.getOrderId(), null, order.getPayAmount(), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
				order.getPayNotifyIntUrl(), OrderInfo.PayType.wechatpay.name()));
		sendBroadcast(intent);
	}
}
