/*
 * Receives a WeChat order as JSON from the page, checks the seven fields that the OpenSDK PayReq
 * needs, and sends the request through IWXAPI. The checks run in a fixed order and stop at the
 * first missing field, which shows a toast and reports failure. Within this class, webchatpay
 * reports only failures. A successful send just launches WeChat, so a success result must come
 * through returnResult from another caller. The singleton and clear() work as in SXTalteRex: the
 * first two-argument getInstance call fixes the context and listener.
 */
package com.ralreno.core.util.js.webchatpay;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.Logger;

public class WebchatPay {
    private Context context;

    /**
     * Shared across the process. It is null until the first two-argument getInstance call and null
     * again after clear().
     */
    private static WebchatPay instance = null;

    public interface WebchatPayListener {
        void webchatPay(String success);
    }

    public static boolean isInit() {
        return instance != null;
    }

    public static void clear() {
        instance = null;
    }

    private WebchatPayListener webchatPayListener;

    /**
     * Creates the instance only when none exists. Later calls keep the original context and
     * listener and ignore the arguments passed.
     */
    public static synchronized WebchatPay getInstance(Context context, WebchatPayListener webchatPayListener) {
        if (instance == null) {
            instance = new WebchatPay(context, webchatPayListener);
        }
        return instance;
    }

    /**
     * Returns null if no two-argument call has run yet, or after clear().
     */
    public static synchronized WebchatPay getInstance() {
        return instance;
    }

    private WebchatPay(Context context, WebchatPayListener webchatPayListener) {
        super();
        this.context = context;
        this.webchatPayListener = webchatPayListener;

    }

    /**
     * 微信支付
     */
    public void webchatpay(JSONObject jsonObject) {
        try {
            // Each field fails if the key is missing, holds JSON null, or is an empty string. Only
            // the first failing field in the order appid, partnerid, prepayid, noncestr,
            // timestamp, package, sign is toasted and reported.
            if (!jsonObject.has("appid") || jsonObject.isNull("appid")
                    || TextUtils.isEmpty(jsonObject.getString("appid"))) {
                Toast.makeText(context, "appid is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
            } else if (!jsonObject.has("partnerid")
                    || jsonObject.isNull("partnerid")
                    || TextUtils.isEmpty(jsonObject.getString("partnerid"))) {
                Toast.makeText(context, "partnerid is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
            } else if (!jsonObject.has("prepayid")
                    || jsonObject.isNull("prepayid")
                    || TextUtils.isEmpty(jsonObject.getString("prepayid"))) {
                Toast.makeText(context, "prepayid is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
            } else if (!jsonObject.has("noncestr")
                    || jsonObject.isNull("noncestr")
                    || TextUtils.isEmpty(jsonObject.getString("noncestr"))) {
                Toast.makeText(context, "noncestr is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
            } else if (!jsonObject.has("timestamp")
                    || jsonObject.isNull("timestamp")
                    || TextUtils.isEmpty(jsonObject.getString("timestamp"))) {
                Toast.makeText(context, "timestamp is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
            } else if (!jsonObject.has("package")
                    || jsonObject.isNull("package")
                    || TextUtils.isEmpty(jsonObject.getString("package"))) {
                Toast.makeText(context, "package is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
            } else if (!jsonObject.has("sign") || jsonObject.isNull("sign")
                    || TextUtils.isEmpty(jsonObject.getString("sign"))) {
                Toast.makeText(context, "sign is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
            } else {

                String appId = jsonObject.getString("appid");
                // The API object is created with the order's own appid and registered with that
                // same id before the request is sent.
                IWXAPI msgApi = WXAPIFactory.createWXAPI(context, appId);
                msgApi.registerApp(appId);

                PayReq request = new PayReq();
                request.appId = appId;
                request.partnerId = jsonObject.getString("partnerid");
                request.prepayId = jsonObject.getString("prepayid");
                request.nonceStr = jsonObject.getString("noncestr");
                request.timeStamp = jsonObject.getString("timestamp");
                request.packageValue = jsonObject.getString("package");
                request.sign = jsonObject.getString("sign");
                // extData is optional. When the key is absent, the fixed text "app data" is sent.
                request.extData = jsonObject.has("extData") ? jsonObject.getString("extData") : "app data";
                msgApi.sendReq(request);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, "PAY_GET异常：" + e.getMessage());
            // Any exception is reported as code 1, which drops the message, so the listener
            // receives only {"status":"0"}.
            returnResult(1, e.getMessage());
        }
    }

    /**
     * 回调结果方法
     *
     * @param resultStatus 0成功 1失败
     */
    public void returnResult(int resultStatus, String resultStr) {
        try {
            JSONObject json = new JSONObject();

            if (resultStatus == 0) {
                json.put("status", "1");
                json.put("resultStatus", resultStatus + "");
                json.put("result", resultStr);
            } else if (resultStatus == 1) {
                json.put("status", "0");
            } else {
                json.put("status", "0");
                json.put("resultStatus", resultStatus + "");
                json.put("result", resultStr);
            }
            if (webchatPayListener != null) {
                webchatPayListener.webchatPay(json.toString());
            }
        } catch (Exception e) {

        }
    }
}
