/*
 * Runs one payment. start parses the order from the source string, records it in PayConfig and
 * PrefStore, registers a result receiver for the wechatpay type and starts a worker thread. The
 * thread asks PayDispatcher for a response string and falls back to executePayment when that
 * string is empty or contains "timeout". It then posts a message code to the handler. The handler
 * turns each code into a toast, a download dialog, a launch of the selected payment SDK or a jump
 * to the result activity. Results from the broadcast receiver and from the WalletSdkLauncher
 * callback also end in launchResultActivity, which cancels the toast and, for wechatpay, drops the
 * receiver.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentCore {
    private Context context;
    private OrderInfo params;
    private String paymentTag;
    private String source;
    private ToastHelper toastHelper;// Toast提示显示
    private OrderInfo.PayType selectPaymentType;// 支付方式
    private final String defaultCode = "00";
    private PayDispatcher payDispatcher;// 统一支付调用
    private boolean receiverRegistered;
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs PaymentCore.
     * That thread must have a Looper, normally the main thread, for the UI work below.
     */
    private Handler handler = new Handler() {
        // Used only by the cmpay branch. It keeps the last raw string received across messages.
        private String jsonStr;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:// Toast提示错误信息
                    toastHelper.showToast((String) msg.obj);
                    break;
                // Posted by executePayment on success and before it rethrows unexpected errors; no
                // UI work is needed.
                case 0:
                    break;
                case 1:// 支付失败下载微信客户端
                    WechatDownloadDialog dialog = new WechatDownloadDialog(context);
                    dialog.showDialog(
                            ResourceUtil.getStringId(context, "app_tip"),
                            ResourceUtil.getStringId(context, "please_download_wechat_app"),
                            context.getString(ResourceUtil.getStringId(context, "download_wechat_app_positive")),
                            context.getString(ResourceUtil.getStringId(context, "download_wechat_app_negative")));
                    unregisterResultReceiver();

                    break;
                case 2:// 其他类型支付跳转到支付结果页面
                    launchResultActivity((String) msg.obj);
                    break;
                // Posted when the fallback order request fails. The error has already been
                // reported by executePayment's own message, so only the receiver is released here.
                case 3:
                    unregisterResultReceiver();
                    break;
                case 4:// 调起对应的支付方式
                    if (OrderInfo.PayType.cmpay.equals(selectPaymentType)) {
                        // 中国移动支付
                        jsonStr = (String) msg.obj;
                        try {
                            // Backslashes are stripped before parsing, e.g. {\"MERID\":\"1\"}
                            // becomes {"MERID":"1"}. Missing keys fall back to empty strings.
                            jsonStr = jsonStr.replace("\\", "");
                            JSONObject cmpayJson = new JSONObject(jsonStr);
                            String merchantId = cmpayJson.optString("MERID", "");
                            String sessionKey = cmpayJson.optString("sessionId", "");
                            // Any failure here is only logged, including a context that is not an
                            // Activity. The payment result arrives later through payCallback,
                            // which start registers.
                            WalletSdkLauncher.getInstance().startPay(((Activity) context), sessionKey, merchantId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.debug("PaymentModeCore", e.getMessage());
                        }
                    } else if (OrderInfo.PayType.alipay.equals(selectPaymentType) || OrderInfo.PayType.huafei.equals(selectPaymentType)) {
                        // 支付宝和话费
                        try {
                            // For these types the dispatcher's string is already the final result,
                            // so it goes to the result page unless its status is "6001". Text that
                            // is not JSON is only logged, and no page opens.
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            if (jsonObject != null) {// 判断支付是否异常或取消
                                String resultStatus = jsonObject.optString("status");
                                if ("6001".equals(resultStatus)) {//取消状态 不处理
                                    return;
                                }
                            }
                            launchResultActivity((String) msg.obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (OrderInfo.PayType.unionpay.equals(selectPaymentType)) {
                        // 银联支付
                        Activity activity = (Activity) context;
                        UnionPayLauncher.startPay(activity, null, null, (String) msg.obj, defaultCode);
                    }
                    break;
                case 5:// Toast提示
                    String str = (String) msg.obj;
                    String wechat_success = context.getString(ResourceUtil.getStringId(context, "send_wechat_client_success"));
                    // When the text equals the send_wechat_client_success string, nothing is shown
                    // and the receiver stays registered. Any other text is shown and the receiver
                    // is released.
                    if (!wechat_success.equals(str)) {
                        toastHelper.showToast((String) msg.obj);
                        unregisterResultReceiver();
                    }
                    break;
            }
        }

    };

    /**
     * Only stores the arguments; nothing is parsed or registered until start.
     */
    public PaymentCore(Context context, String paymentTag, String source) {
        this.context = context;
        this.paymentTag = paymentTag;// 支付类型
        this.source = source;// 支付参数
    }

    /**
     * Parse failures are logged, and the method returns null.
     */
    private OrderInfo parseParams(String source) {
        OrderInfo params = null;
        try {
            params = new PayResultParser(source).parse();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void init() {
        // 当前支付方式
        OrderInfo.PayType type = OrderInfo.PayType.valueOf(paymentTag);
        selectPaymentType = type;
        // 动态注册微信广播接收器
        if (OrderInfo.PayType.wechatpay.equals(type)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MY_BROADCAST");
            // From API 33 the receiver must be flagged as not exported. Older versions instead
            // require senders to hold a permission named after this package.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(resultReceiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            // The flag lets unregisterResultReceiver act only once, since unregistering a receiver
            // that is not registered throws.
            receiverRegistered = true;
        }
    }

    /**
     * 统一接口调用
     *
     */
    private boolean executePayment(String paramXml) {
        // Posts the request XML synchronously on the calling worker thread and reports failures to
        // the handler. A PayServerException message goes to the result page as code 2; network and
        // JSON failures become code -1 toasts. Returns true only when postXml completes. Code 0 is
        // posted both on success and before unexpected errors are rethrown.
        UnifiedPayRequest request = new UnifiedPayRequest(context);
        Message msg;
        try {
            request.postXml(paramXml);
        } catch (PayServerException e) {
            String errorMsg = e.getMessage();
            e.printStackTrace();
            msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = errorMsg;
            msg.sendToTarget();
            return false;
        } catch (PayException e) {
            e.printStackTrace();
            msg = handler.obtainMessage();
            msg.what = -1;
            msg.obj = "网络异常";
            msg.sendToTarget();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            msg = handler.obtainMessage();
            msg.what = -1;
            msg.obj = "JSON转换错误";
            msg.sendToTarget();
            return false;
        } catch (RuntimeException | Error e) {
            // 未预期的异常：先通知处理器，再继续抛出
            msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = null;
            msg.sendToTarget();
            throw e;
        }
        msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = null;
        msg.sendToTarget();
        return true;
    }

    private void startPaymentThread() {
        // A new dispatcher is made on each call. The worker reads selectPaymentType and params,
        // which start has set before calling this.
        payDispatcher = new PayDispatcher(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = null;
                String resultInfo = null;
                String responseString = null;
                try {
                    responseString = payDispatcher.pay(selectPaymentType, params);
                    // An empty answer, or one containing "timeout", sends the raw source through
                    // executePayment. If that fails, code 3 releases the receiver and the thread
                    // stops.
                    if (responseString == null || responseString.length() == 0 || responseString.contains("timeout")) {
                        boolean executeResult = executePayment(source);
                        if (executeResult == false) {// 预订单网络异常，直接返回
                            msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.obj = "预订单错误";
                            msg.sendToTarget();
                            return;
                        }
                    }
                    // Prefixes choose the UI. "toast:" text goes to code 5 and "dialog:" text to
                    // code 1, each with the prefix removed, e.g. "toast:abc" posts "abc". Any
                    // other string is passed whole to code 4 to start the chosen payment.
                    if (responseString.startsWith("toast:")) {
                        String toast = responseString.substring("toast:".length());
                        msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = toast;
                        msg.sendToTarget();
                        return;
                    } else if (responseString.startsWith("dialog:")) {
                        resultInfo = responseString.substring("dialog:".length());
                        msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = resultInfo;
                        msg.sendToTarget();
                        return;
                    }
                    resultInfo = responseString;
                    msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = resultInfo;
                    msg.sendToTarget();
                } catch (JSONException e) {
                    // JSON and PayException failures are shown as a code 5 toast, which also
                    // releases the receiver.
                    msg = handler.obtainMessage();
                    resultInfo = "JSON转换错误";
                    e.printStackTrace();
                    msg.what = 5;
                    msg.obj = resultInfo;
                    msg.sendToTarget();
                    return;
                } catch (PayException e1) {
                    resultInfo = e1.toString();
                    e1.printStackTrace();
                    msg = handler.obtainMessage();
                    msg.what = 5;
                    msg.obj = resultInfo;
                    msg.sendToTarget();
                    return;
                } catch (RuntimeException | Error e) {
                    // 未预期的异常：把当前响应交给处理器后继续抛出
                    msg = handler.obtainMessage();
                    // Unexpected errors still hand the current string to code 4 before being
                    // rethrown on the worker thread.
                    msg.what = 4;
                    msg.obj = responseString;
                    msg.sendToTarget();
                    throw e;
                }
            }
        }).start();
    }

    private void launchResultActivity(String msg) {
        // Uses an implicit intent by action name. With CLEAR_TOP and SINGLE_TOP, an existing
        // instance of the result activity in the task is reused: activities above it are cleared
        // and it receives this intent instead of a new copy being stacked.
        Intent intent = new Intent("com.talterex.pay.NotificationActivity");
        intent.putExtra("result_response", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        // Every path that reaches the result page therefore also cancels the toast and, for
        // wechatpay, drops the receiver.
        onDestroy();
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        // The context parameter shadows the field, but launchResultActivity uses the field. Unlike
        // the handler's alipay branch, a message that is not JSON is still forwarded to the result
        // page.
        public void onReceive(Context context, Intent intent) {
            final String msg = intent.getStringExtra("result_response");
            LogUtil.debug("PaymentModeCore", msg);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject != null) {// 判断支付是否异常或取消
                    String resultStatus = jsonObject.optString("status");
                    if ("6001".equals(resultStatus)) {//取消状态 不处理
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            launchResultActivity(msg);
        }
    };

    private void onDestroy() {
        toastHelper.cancelToast();
        // 取消注册广播接收器
        if (OrderInfo.PayType.wechatpay.equals(selectPaymentType) && (resultReceiver != null)) {
            unregisterResultReceiver();
        }
    }

    private void unregisterResultReceiver() {
        if (receiverRegistered) {
            // The flag is cleared before unregistering, so a later call from another path returns
            // at the check.
            receiverRegistered = false;
            context.unregisterReceiver(resultReceiver);
        }
    }

    /**
     * Registered with WalletSdkLauncher in start. It builds the result for the cmpay flow.
     */
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void onPayResult(int status, String code, String message) {
            // Maps the SDK status: 0 gives "0" and -1 gives "3". For -2 and -3 it only shows a
            // long toast and returns, so no result page opens. Any other status keeps "1" with the
            // failure text.
            String respCode = "1";
            String respDesc = "支付失败";
            switch (status) {
                case 0:
                    respCode = "0";
                    respDesc = "支付成功";
                    break;
                case -1:
                    respCode = "3";
                    respDesc = "支付取消";
                    break;
                case -2:
                case -3:
                    Toast.makeText(context, "和包未安装或者版本过低，需要升级:" + message, Toast.LENGTH_LONG).show();
                    return;
            }
            // A 14-digit timestamp, year through second, in the device's local time zone.
            String payTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Order fields come from PayConfig.currentOrder, which start sets, so this callback
            // depends on start having run.
            String respStr = ResultBuilder.buildResult(respCode, respDesc, PayConfig.currentOrder.getMerchantId(),
                    PayConfig.currentOrder.getOrderId(), null, PayConfig.currentOrder.getPayAmount(), payTime,
                    PayConfig.currentOrder.getGoodsName(), OrderInfo.PayType.cmpay.name());
            launchResultActivity(respStr);
        }
    };

    /**
     * Order matters here. init sets selectPaymentType and the receiver before the thread reads
     * them. toastHelper must exist before any handler message or teardown uses it.
     * PayConfig.currentOrder must be set before payCallback can run.
     */
    public void start() {
        init();
        toastHelper = new ToastHelper(context);
        // A parse error leaves params null.
        params = parseParams(source);
        PayConfig.currentOrder = params;
        PrefStore.saveOrderId(context, params.getOrderId());
        PrefStore.saveOriginalId(context, params.getOriginalId());
        WalletSdkLauncher.getInstance().setCallback(payCallback);
        startPaymentThread();
    }
}
