// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not available): every payment is cancelled by the user (resultStatus 6001), nothing is paid.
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

    public Map<String, String> payV2(String orderInfo, boolean isShowLoading) {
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
