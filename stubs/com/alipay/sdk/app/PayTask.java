// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not available): every payment is cancelled by the user (resultStatus 6001), nothing is paid; only a test's own setPaidV2(true) makes payV2 answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={cancelled};result={}";
    }

    private static volatile boolean paidV2;

    /** Test hook (the app never calls it): whether payV2 answers paid. */
    public static void setPaidV2(boolean paid) {
        paidV2 = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowLoading) {
        if (!paidV2 || orderInfo == null || orderInfo.isEmpty()) {
            return cancelled();
        }
        Map<String, String> m = new HashMap<String, String>();
        m.put("resultStatus", "9000");
        m.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"" + param(orderInfo, "out_trade_no") + "\"}}");
        m.put("memo", "");
        return m;
    }

    /** A value of an "a=1&b=2" order string ("" when absent). */
    static String param(String info, String key) {
        for (String kv : info.split("&")) {
            if (kv.startsWith(key + "=")) {
                return kv.substring(key.length() + 1);
            }
        }
        return "";
    }

    static Map<String, String> cancelled() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("resultStatus", "6001");
        m.put("result", "");
        m.put("memo", "cancelled");
        return m;
    }
}
