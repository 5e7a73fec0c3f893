/*
 * Receives a JSON payment request, checks that "reqDict" and "hostUrl" are present and non-empty,
 * points the shared pay server address at hostUrl, and hands the order to PayResultHandler.
 * Results go back to the listener as a JSON string through returnResult. getInstance(context,
 * listener) must run before any other caller can use getInstance(). clear() drops the shared
 * instance, so the next two-argument call builds a new one with a new listener.
 */
package com.ralreno.core.util.js.cmcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.PayConfig;
import unnamed.PayResultHandler;

public class SXTalteRex {
    private Context context;
    private PayResultHandler payResultHandler;

    /**
     * One shared instance per process. It stays null until the first two-argument getInstance call
     * and returns to null after clear().
     */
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
     * Only the first call creates the instance. Later calls return it unchanged and ignore their
     * own context and listener until clear() runs. synchronized makes the check and the creation
     * one step.
     */
    public static synchronized SXTalteRex getInstance(Context context,
                                                     SXTalteRexListener sxcmccPayListener) {
        if (instance == null) {
            instance = new SXTalteRex(context, sxcmccPayListener);
        }
        return instance;
    }

    /**
     * Returns null before the first two-argument call and after clear().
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
     * is shown and failure is reported. Otherwise hostUrl becomes the pay server and the handler
     * posts the order; the result screen reports back. Exceptions are logged and never reach the
     * listener.
     */
    public void sxcmccpay(JSONObject mJsoObject) {
        try {
            if (!mJsoObject.has("reqDict") || mJsoObject.isNull("reqDict")
                    || TextUtils.isEmpty(mJsoObject.getString("reqDict"))) {
                toast("reqDict is empty");
                returnResult(1, "");
                return;
            }

            if (!mJsoObject.has("hostUrl")
                    || mJsoObject.isNull("hostUrl")
                    || TextUtils.isEmpty(mJsoObject.getString("hostUrl"))) {
                toast("hostUrl is empty");
                returnResult(1, "");
                return;
            }

            String data = mJsoObject.getString("reqDict");
            String baseUrl = mJsoObject.getString("hostUrl");
            // Both static addresses receive the same value, so any later reader of either one uses
            // this request's host.
            PayConfig.urlPay = PayConfig.serverUrl = baseUrl;
            payResultHandler = new PayResultHandler(context, null, data);
            payResultHandler.postOrder();
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage());
        }
    }

    /** The page's call comes on the web view's JavaScript thread: the toast goes to the main thread. */
    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Codes map to inverted status strings. 0 gives {"status":"1","result":resultStr}, 1 gives
     * {"status":"0"} with no result, and any other code gives an empty object "{}".
     */
    public void returnResult(int resultStatus, String resultStr) {
        try {
            JSONObject json = new JSONObject();
            if (resultStatus == 0) {
                json.put("status", "1");
                json.put("result", resultStr);
            } else if (resultStatus == 1) {
                json.put("status", "0");
            }
            // With no listener the result is dropped, and nothing else records it.
            if (sxcmccPayListener != null) {
                sxcmccPayListener.sxcmccpay(json.toString());
            }
        } catch (Exception e) {

        }
    }
}
