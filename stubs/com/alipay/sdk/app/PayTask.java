// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not available): every payment is cancelled by the user (resultStatus 6001), nothing is paid,
// unless a test has called answerPaid(true) (resultStatus 9000: pay echoes the order string, payV2 answers the trade number).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Test hook only: the next payments succeed. */
    public static void answerPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={cancelled};result={}";
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowLoading) {
        if (!paid || orderInfo == null || orderInfo.isEmpty()) {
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
