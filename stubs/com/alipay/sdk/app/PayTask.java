// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not available): every payment is cancelled by the user (resultStatus 6001), nothing is paid,
// unless a test has called answerPaid(true) (resultStatus 9000, the order string echoed as the result).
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
        if (paid) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("resultStatus", "9000");
            m.put("result", orderInfo + "&success=\"true\"");
            m.put("memo", "");
            return m;
        }
        return cancelled();
    }

    static Map<String, String> cancelled() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("resultStatus", "6001");
        m.put("result", "");
        m.put("memo", "cancelled");
        return m;
    }
}
