package com.ralreno.core.util.js.cmcc;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.PayResultHandler;

/**
 * Process-wide singleton. The first getInstance(context, listener) call fixes the context and
 * listener until clear() is called.
 */
public class SXTalteRex {
    private Context context;
    private PayResultHandler payResultHandler;

    private static SXTalteRex instance = null;

    private SXTalteRexListener sxcmccPayListener;

    public interface SXTalteRexListener {
        void sxcmccpay(String result);
    }

    public static boolean isInit() {
        return instance != null;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Once an instance exists, the arguments are ignored. Call clear() first to bind a new
     * listener.
     */
    public static synchronized SXTalteRex getInstance(Context context,
                                                     SXTalteRexListener sxcmccPayListener) {
        if (instance == null) {
            instance = new SXTalteRex(context, sxcmccPayListener);
        }
        return instance;
    }

    /**
     * Returns null before the first initialising call and after clear().
     */
    public static synchronized SXTalteRex getInstance() {
        return instance;
    }

    private SXTalteRex(Context context, SXTalteRexListener sxcmccPayListener) {
        this.context = context;
        this.sxcmccPayListener = sxcmccPayListener;
    }

    /**
     * Needs non-empty "reqDict" and "hostUrl". If either is missing, JSON null or empty, a toast
     * is shown and failure is reported. On success this only creates the handler and reports
     * nothing. Exceptions are logged and never reach the listener.
     */
    public void sxcmccpay(JSONObject mJsoObject) {
        try {
            if (!mJsoObject.has("reqDict") || mJsoObject.isNull("reqDict")
                    || TextUtils.isEmpty(mJsoObject.getString("reqDict"))) {
                Toast.makeText(context, "reqDict is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
                return;
            }

            if (!mJsoObject.has("hostUrl")
                    || mJsoObject.isNull("hostUrl")
                    || TextUtils.isEmpty(mJsoObject.getString("hostUrl"))) {
                Toast.makeText(context, "hostUrl is empty",
                        Toast.LENGTH_SHORT).show();
                returnResult(1, "");
                return;
            }

            String data = mJsoObject.getString("reqDict");
            String baseUrl = mJsoObject.getString("hostUrl");
            payResultHandler = new PayResultHandler(context, data, baseUrl);
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage());
        }
    }

    public void returnResult(int resultStatus, String resultStr) {
        try {
            JSONObject json = new JSONObject();
            // Code 0 becomes status "1" with the result, and code 1 becomes status "0" with no
            // result. Any other code sends "{}".
            if (resultStatus == 0) {
                json.put("status", "1");
                json.put("result", resultStr);
            } else if (resultStatus == 1) {
                json.put("status", "0");
            }
            if (sxcmccPayListener != null) {
                sxcmccPayListener.sxcmccpay(json.toString());
            }
        } catch (Exception e) {

        }
    }
}
