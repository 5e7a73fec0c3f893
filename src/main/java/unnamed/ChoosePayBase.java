package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OrderInfo.PayType;

/**
 * 选择支付
 */
public abstract class ChoosePayBase {
    protected Context context;
    protected static String payTag = "Basepay";

    public ChoosePayBase(Context context) {
        this.context = context;
    }

    /**
     * Turns the "params" string of a successful reply into choosePay's return value; subclasses
     * may also act on it, such as opening a page.
     */
    protected abstract String handleParams(String params) throws JSONException;

    /**
     * Needs the stored trade number and PayConfig.currentOrder to be set first. Errcode 0 returns
     * handleParams output, 2 returns the server message as a normal result, and any other code
     * throws PayException.
     */
    public String choosePay(PayType payType) throws JSONException, PayException {
        JSONObject param = new JSONObject();
        param.put("pay_type", payType.name());
        param.put("tradeNo", PrefStore.getTradeNo(context));
        param.put("version", "1.6");
        param.put("amount", PayConfig.currentOrder.getPayAmount());
        param.put("verify", PayConfig.currentOrder.getVerifyCode());
        param.put("otherAmount", PayConfig.currentOrder.getMoneyDiscount());
        param.put("jf_amount", PayConfig.currentOrder.getPointNumber());
        param.put("VirtualType", PayConfig.currentOrder.getIntegralPayType());

        JsonObjectRequest requestForChooseType = new JsonObjectRequest(1,
                PrefStore.getPayUrl(context) + "/choose-pay.html", param);
        Log.e("URL!!", PrefStore.getPayUrl(context) + "/choose-pay.html");
        Map<String, String> params = new HashMap<>();
        // Sends back the session cookie saved by UnifiedPayRequest, so this call carries the same
        // session.
        params.put("Cookie", PrefStore.getSessionId(context));
        requestForChooseType.setParams(params);

        RequestDispatcher<JSONObject> jsonClient = new RequestDispatcher<>();
        JSONObject object = jsonClient.dispatch(requestForChooseType, new HttpUrlStack());
        int errcode = object.getInt("errcode");
        String result;
        // Errcode 2 returns the message instead of throwing, so the caller gets it as an ordinary
        // string.
        if (errcode == 0) {
            result = object.getString("params");
            Log.e("Result","*****"+result);
            result = handleParams(result);
        } else if (errcode == 2) {
            // 提示信息
            result = object.getString("errmsg");
        } else {
            throw new PayException(object.getString("errmsg"));
        }

        Log.e("Result","**"+result);
        return result;
    }
}
