package com.ralreno.core.util.js.alipay.v2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Runs Alipay auth (authV2) and payment (payV2) off the main thread and reports each result to its
 * listener on the main thread. The context must be an Activity.
 */
public class AliPayV2 {

    public interface GetAuthResultListener {
        /** result is the auth result_code ("200" = success), resultCode the auth_code. */
        void getResult(String result, String resultStatus, String resultCode, String userId);
    }

    public interface GetPayResultListener {
        void getResult(String result, String resultStatus, String memo);
    }

    public GetAuthResultListener authResultListener;
    public GetPayResultListener payResultListener;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AliPayV2(Context context) {
        this.activity = (Activity) context;
    }

    public void authV2(final String authInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> r = new AuthTask(activity).authV2(authInfo, true);
                final String status = r.get("resultStatus");
                String result = r.get("result");
                final String code = param(result, "result_code");
                final String authCode = param(result, "auth_code");
                final String userId = param(result, "user_id");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (authResultListener != null) {
                            authResultListener.getResult(code, status, authCode, userId);
                        }
                    }
                });
            }
        }).start();
    }

    public void payV2(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> r = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (payResultListener != null) {
                            payResultListener.getResult(r.get("result"), r.get("resultStatus"), r.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }

    /** A value of an "a=1&b=2" result string ("" when absent). */
    private static String param(String result, String key) {
        if (result == null) return "";
        for (String kv : result.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(key)) {
                return kv.substring(i + 1).replace("\"", "");
            }
        }
        return "";
    }
}
