package unnamed;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：choose-pay 返回的 params 是微信 App 支付参数，交给微信客户端。
 * 结果由微信回调页以广播 android.intent.action.MY_BROADCAST（result_response）送回。
 */
public class WechatPay extends ChoosePayBase {

	public WechatPay(Context context) {
		super(context);
	}

	@Override
	protected String handleParams(String params) throws JSONException {
		JSONObject json = new JSONObject(params);
		String appId = json.getString("appid");
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		if (!api.isWXAppInstalled()) {
			// 提示下载微信客户端
			return "dialog:" + context.getString(ResourceUtil.getStringId(context, "please_download_wechat_app"));
		}
		api.registerApp(appId);
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = json.getString("partnerid");
		request.prepayId = json.getString("prepayid");
		request.nonceStr = json.getString("noncestr");
		request.timeStamp = json.getString("timestamp");
		request.packageValue = json.getString("package");
		request.sign = json.getString("sign");
		api.sendReq(request);
		return "toast:" + context.getString(ResourceUtil.getStringId(context, "send_wechat_client_success"));
	}
}
