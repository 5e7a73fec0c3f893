/*
 * Runs the client side of packet flows for one activity. Most actions show a progress dialog, call
 * LuckyPacketApi in an AsyncTask and handle the returned status on the UI thread. There, "0"
 * continues and anything else stops, including the empty string left by an exception. Grabbing
 * needs a bound account id. Without one it syncs user info and, if none comes back, signs an
 * authorisation request, runs it through AliPayV2 and binds the result. Opening creates a signed
 * order, pays through AliPayV2, then confirms the payment and saves the returned messages.
 * Registered listeners hear of syncs, bindings and status loads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ralreno.core.util.js.alipay.v2.AliPayV2;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.luckypacket.GroupMemberListActivity;
import com.ralreno.oncon.app.luckypacket.PacketDetailActivity;
import com.ralreno.oncon.app.luckypacket.PacketDetailSpecialActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LuckyPacketHelper {
    /**
     * Request code for the member picker started by openMemberSelector; the activity's result
     * handler must compare against this value, 1001.
     */
    public static int requestCodeGroupMembers = 1001;

    /**
     * Action types are sent to the server as strings: the bind flows pass "1" and payment
     * confirmation passes "2".
     */
    public static int bindActionType = 1;
    public static int payActionType = 2;

    /**
     * Used as a plain Context and also cast to BaseActivity or Activity for dialogs, toasts and
     * results, so most methods need it to be a BaseActivity.
     */
    Context context;

    // Guards against starting the same request twice while one is running
    AtomicBoolean isGrabbing = new AtomicBoolean(false);
    /**
     * isAuthing, isOpening and isSyncing are set before their task starts and cleared in its
     * result handler. That handler runs even when the background call threw, so a failed request
     * does not leave its flow locked.
     */
    AtomicBoolean isAuthing = new AtomicBoolean(false);
    AtomicBoolean isOpening = new AtomicBoolean(false);
    AtomicBoolean isBinding = new AtomicBoolean(false);
    AtomicBoolean isSyncing = new AtomicBoolean(false);

    public LuckyPacketHelper(Context context) {
        this.context = context;
    }

    /**
     * One static lock, shared by every instance, guards the lazy creation of the payment wrapper,
     * the API client and the cache below.
     */
    private static final Object lock = new Object();

    AliPayV2 aliPay;
    /**
     * Created on first use with this helper's context and reused for both authorisation and
     * payment, so each listener assigned later replaces the previous one on the same object.
     */
    private AliPayV2 getAliPay() {
        if (this.aliPay == null) {
            synchronized (lock) {
                if (this.aliPay == null) {
                    aliPay = new AliPayV2(this.context);
                }
            }
        }

        return this.aliPay;
    }

    LuckyPacketApi service;
    /**
     * Lazily builds the API client that every task calls from its background thread; the second
     * null check inside the lock stops two threads from creating two clients.
     */
    private LuckyPacketApi getService() {
        if (this.service == null) {
            synchronized (lock) {
                if (this.service == null) {
                    service = new LuckyPacketApi(this.context);
                }
            }
        }
        return service;
    }

    PacketCache cache;
    /**
     * The cache is built with the user id current at the first call and is kept for the rest of
     * this helper's lifetime.
     */
    private PacketCache getCache() {
        if (this.cache == null) {
            synchronized (lock) {
                if (this.cache == null) {
                    cache = new PacketCache(AccountManager.getInstance().getUserId());
                }
            }
        }
        return cache;
    }

    /**
     * Entry point for a tapped packet: verifies it on the server, then shows either the popup or
     * the detail screen.
     */
    public void checkAndOpen(LuckyPacketInfo packet) {
        ((BaseActivity) this.context).showProgressDialog(R.string.wait, false);
        // The dialog opened here is hidden in the task's result handler, whatever the outcome.
        new CheckPacketTask().execute(packet);
    }

    /**
     * The background step queries coupon detail; the result step hides the dialog and, on "0",
     * shows the popup if the packet asks for one, or else opens its detail screen.
     */
    class CheckPacketTask extends AsyncTask<LuckyPacketInfo, Integer, String> {
        LuckyPacketInfo packet;
        @Override
        protected String doInBackground(LuckyPacketInfo... luckyPacketInfos) {
            return checkInBackground(luckyPacketInfos);
        }

        protected String checkInBackground(LuckyPacketInfo... packets) {
            String status = "";
            try {
                // packet is kept on the task so the UI-thread handler can use it; an empty
                // argument array throws here, is logged, and leaves the "" failure status.
                packet = packets[0];
                status = getService().queryCouponDetail(packet).getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String status) {
            // Runs on the UI thread, so it may touch the activity's dialog and start new screens.
            onCheckResult(status);
        }

        protected void onCheckResult(String status) {
            ((BaseActivity) context).hideProgressDialog();
            // Any status but "0", including "" after an exception, ends in a failure toast.
            if ("0".equals(status)) {
                if (packet.shouldShowPopup()) {
                    showPopup(packet);
                } else {
                    openDetail(packet);
                }
            } else {
                ((BaseActivity) context).toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * Performs the same server check as checkAndOpen, but success goes straight to the detail
     * screen without the popup.
     */
    public void fetchPacket(LuckyPacketInfo packet) {
        ((BaseActivity) this.context).showProgressDialog(R.string.wait, false);
        new FetchPacketTask().execute(packet);
    }

    class FetchPacketTask extends AsyncTask<LuckyPacketInfo, Integer, String> {
        LuckyPacketInfo packet;
        @Override
        protected String doInBackground(LuckyPacketInfo... luckyPacketInfos) {
            return fetchInBackground(luckyPacketInfos);
        }

        protected String fetchInBackground(LuckyPacketInfo... packets) {
            String status = "";
            try {
                packet = packets[0];
                status = getService().queryCouponDetail(packet).getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String status) {
            onFetchResult(status);
        }

        protected void onFetchResult(String status) {
            ((BaseActivity) context).hideProgressDialog();
            if ("0".equals(status)) {
                openDetail(packet);
            } else {
                ((BaseActivity) context).toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * With no bound account id stored, the request becomes a sync that may store an id and then
     * call this method again; otherwise the packet is claimed directly.
     */
    public void grabPacket(LuckyPacketInfo packet) {
        if (TextUtils.isEmpty(MyApplication.getInstance().preferences.getBoundAccountId())) {
            syncPackets(packet);
        } else {
            ((BaseActivity) this.context).showProgressDialog(R.string.wait, false);
            new ReceivePacketTask().execute(packet);
        }
    }

    class ReceivePacketTask extends AsyncTask<LuckyPacketInfo, Integer, String> {
        LuckyPacketInfo packet;

        @Override
        protected String doInBackground(LuckyPacketInfo... luckyPacketInfos) {
            return grabInBackground(luckyPacketInfos);
        }

        protected String grabInBackground(LuckyPacketInfo... packets) {
            String status = "";
            try {
                packet = packets[0];
                // Claims the packet for the current user's mobile number.
                status = getService().disburseCoupon(packet, AccountManager.getInstance().getMobile()).getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            onGrabResult(s);
        }

        protected void onGrabResult(String status) {
            ((BaseActivity) context).hideProgressDialog();
            if ("0".equals(status)) {
                // After a successful claim the detail screen shows the result.
                openDetail(packet);
            } else {
                ((BaseActivity) context).toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * Linear scan of the message's receiver ids. For example, receivers ["a","b"] with my = "b"
     * returns true at the second element, and an empty list gives false. my must not be null.
     */
    public boolean isRecipient(LuckyPackeSendMessage msg, String my) {
        boolean recv = false;
        for (String recvId : msg.coupon_recv) {
            if (my.equals(recvId)) {
                recv = true;
                break;
            }
        }
        return recv;
    }

    public boolean hasSender(String couponId) {
        // Builds a stub holding only the id and asks the cache to load into it; a non-empty sender
        // afterwards means the packet is known locally.
        LuckyPacketInfo packet = new LuckyPacketInfo();
        packet.couponId = couponId;
        getCache().load(packet);
        return !TextUtils.isEmpty(packet.couponSender);
    }

    /**
     * Writes the packet into the per-user cache, where hasSender later finds it by couponId.
     */
    public void cachePacket(LuckyPacketInfo packet) {
        getCache().save(packet);
    }

    private void showPopup(LuckyPacketInfo packet) {
        LuckyPacketPopup popup = new LuckyPacketPopup((BaseActivity) this.context);
        popup.bindPacket(packet);
        // The popup is centred over the activity's topLayout view, so the hosting layout must
        // contain that id.
        popup.showAtLocation((View) ((BaseActivity) this.context).findViewById(R.id.topLayout), Gravity.CENTER, 0, 0);
    }

    public void openDetail(LuckyPacketInfo packet) {
        Intent intent;
        // Special-type packets go to their own detail activity, and every other type, including a
        // null couponType, uses the standard one. Both receive the packet as the "data" extra.
        if (LuckyPacketInfo.COUPON_TYPE_SPECIAL.equals(packet.couponType)) {
            intent = new Intent(this.context, PacketDetailSpecialActivity.class);
            intent.putExtra("data", packet);
            this.context.startActivity(intent);
        } else {
            intent = new Intent(this.context, PacketDetailActivity.class);
            intent.putExtra("data", packet);
            this.context.startActivity(intent);
        }
    }

    /**
     * Starts the group member picker for a result, passing the full member list and the current
     * selection; the context must be an Activity.
     */
    public void openMemberSelector(ArrayList<ContactItem> members, HashMap<String, ContactItem> selected) {
        Intent intent = new Intent(this.context, GroupMemberListActivity.class);
        intent.putExtra("members", members);
        intent.putExtra("selected", selected);
        ((Activity) this.context).startActivityForResult(intent, LuckyPacketHelper.requestCodeGroupMembers);
    }

    public LuckyPacketInfo newPacketWithId(String id) {
        LuckyPacketInfo packet = new LuckyPacketInfo();
        packet.couponId = id;
        return packet;
    }

    /**
     * Maps a disburse message onto packet info; packet.order must already exist, since its orderNo
     * is written directly.
     */
    public LuckyPacketInfo fromDisburseMessage(LuckyPackeDisburseMessage msg) {
        LuckyPacketInfo packet = new LuckyPacketInfo();
        packet.couponId = msg.couponid;
        packet.order.orderNo = msg.order_no;
        packet.couponType = msg.coupon_type;
        packet.couponSender = msg.coupon_sender;
        packet.alertMsg = msg.alert_msg;
        packet.notifyRecvType = msg.ntfy_recv_type;
        packet.notifyRecv = msg.ntfy_recv;
        return packet;
    }

    /**
     * Calls made while a sync is running are dropped; isGrabbing marks the running sync.
     */
    public void syncPackets(LuckyPacketInfo packet) {
        if (!this.isGrabbing.get()) {
            this.isGrabbing.set(true);
            ((BaseActivity) this.context).showProgressDialog(R.string.wait, true);
            new SyncPacketsTask().execute(packet);
        }
    }

    class SyncPacketsTask extends AsyncTask<LuckyPacketInfo, Integer, String> {
        String[] packetIds;
        LuckyPacketInfo packet;

        @Override
        protected String doInBackground(LuckyPacketInfo... luckyPacketInfos) {
            return syncInBackground(luckyPacketInfos);
        }

        protected String syncInBackground(LuckyPacketInfo... packets) {
            String status = "";
            try {
                if (packets != null && packets.length > 0) {
                    packet = packets[0];
                }
                ApiResult result = getService().queryUserInfo();
                if ("0".equals(result.getStatus())) {
                    // On success the payload is cast to a String array, and the result step takes
                    // element 0 as the bound account id.
                    packetIds = (String[]) result.getPayload();
                }
                status = result.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            onSyncResult(s);
        }

        protected void onSyncResult(String status) {
            ((BaseActivity) context).hideProgressDialog();
            // The flag is cleared before the outcome is examined, so a failed sync can be started
            // again at once.
            isGrabbing.set(false);
            if ("0".equals(status)) {
                // For example, payload ["u1"] stores u1, notifies listeners, then calls grabPacket
                // again, which now finds an id and claims the packet. A null, empty or blank first
                // id falls through to authorisation instead.
                if (packetIds != null && packetIds.length != 0 && !TextUtils.isEmpty(packetIds[0])) {
                    MyApplication.getInstance().preferences.setBoundAccountId(packetIds[0]);
                    List listeners = new ArrayList<>();
                    // Listeners are copied into a new list before the callbacks run, and a
                    // listener that throws is logged without stopping the rest.
                    listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                    for (LuckyPacketListener listener : (List<LuckyPacketListener>) listeners) {
                        if (listener != null) {
                            try {
                                listener.onPacketsSynced();
                            } catch (Exception ex) {
                                Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
                            }
                        }
                    }
                    // A sync started without a packet only refreshes the stored id and the
                    // listeners.
                    if (packet != null) {
                        grabPacket(packet);
                    }
                } else {
                    // No bound account yet: authorize with Alipay first
                    if (packet != null) {
                        // Authorisation starts only when a packet is waiting, and the bind that
                        // follows does not call grabPacket again.
                        authAlipay();
                    }
                }
            }
        }
    }

    /**
     * Ignored while an authorisation request is in flight.
     */
    public void authAlipay() {
        if (!this.isAuthing.get()) {
            this.isAuthing.set(true);
            ((BaseActivity) this.context).showProgressDialog(R.string.wait, true);
            new AlipayAuthTask().execute();
        }
    }

    class AlipayAuthTask extends AsyncTask<String, Integer, String> {
        String authCode;

        @Override
        protected String doInBackground(String... strings) {
            return authInBackground(strings);
        }

        /**
         * Builds the auth request parameters, with app id and pid read from string resources, and
         * asks the server to sign them under action type "1".
         */
        protected String authInBackground(String... strings) {
            String status = "";
            try {
                JSONObject alipayParams = new JSONObject();
                alipayParams.put("app_id", context.getString(R.string.plat_appid));
                alipayParams.put("pid", context.getString(R.string.plat_pid));
                alipayParams.put("apiname", "com.alipay.account.auth");
                alipayParams.put("app_name", "mc");
                alipayParams.put("biz_type", "openservice");
                alipayParams.put("product_id", "APP_FAST_LOGIN");
                alipayParams.put("scope", "kuaijie");
                alipayParams.put("auth_type", "AUTHACCOUNT");

                ApiResult result = getService().requestSignature("com.alipay.account.auth", alipayParams.toString(), String.valueOf(bindActionType));
                if ("0".equals(result.getStatus())) {
                    String[] payload = (String[]) result.getPayload();
                    // The first payload element is the signed auth string later handed to
                    // AliPayV2.
                    authCode = payload[0];
                }
                status = result.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String status) {
            onAuthResult(status);
        }

        protected void onAuthResult(String status) {
            ((BaseActivity) context).hideProgressDialog();
            isAuthing.set(false);
            // Only a "0" status starts the authorisation UI, and an exception while starting it is
            // only logged.
            if ("0".equals(status)) {
                try {
                    startAlipayAuth(authCode);
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Registers the auth callback before starting authorisation, so it is in place when the result
     * arrives. Binding starts only when resultStatus is "9000" and result is "200"; any other
     * outcome ends with no message.
     */
    private void startAlipayAuth(String authInfo) {
        getAliPay().authResultListener = new AliPayV2.GetAuthResultListener() {
            @Override
            public void getResult(String result, String resultStatus, String resultCode, String userId) {
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(result, "200")) {
                    ((BaseActivity) context).showProgressDialog(R.string.wait, true);
                    // Argument order matters: element 0 is the auth code (resultCode) and
                    // element 1 is the user id; bindInBackground reports them as auth_code and
                    // plat_user_id.
                    new BindAccountTask().execute(new String[] {resultCode, userId});
                }
            }
        };
        getAliPay().authV2(authInfo);
    }

    /**
     * Reports the authorised user to the server and, on success, stores the returned uid as the
     * bound account id.
     */
    class BindAccountTask extends AsyncTask<String, Integer, String> {
        String bindUid;
        String bindToken;
        String bindSecret;
        String bindExtra;

        @Override
        protected String doInBackground(String... strings) {
            return bindInBackground(strings);
        }

        protected String bindInBackground(String... para) {
            String status = "";
            try {
                // reportUserInfo takes the user id first and the auth code second, so the array
                // elements are read in reverse order here.
                ApiResult result = getService().reportUserInfo(para[1], para[0], String.valueOf(bindActionType));
                if ("0".equals(result.getStatus())) {
                    // The payload must hold at least four strings, or the index error is logged
                    // and the status stays "".
                    String[] data = (String[]) result.getPayload();
                    bindUid = data[0];
                    bindToken = data[1];
                    bindSecret = data[2];
                    bindExtra = data[3];
                }
                status = result.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String status) {
            onBindResult(status);
        }

        protected void onBindResult(String status) {
            ((BaseActivity) context).hideProgressDialog();
            isBinding.set(false);
            if ("0".equals(status)) {
                // Once stored, this uid makes the next grabPacket claim directly instead of
                // syncing.
                MyApplication.getInstance().preferences.setBoundAccountId(bindUid);
                List listeners = new ArrayList<>();
                listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                for (LuckyPacketListener listener : (List<LuckyPacketListener>) listeners) {
                    if (listener != null) {
                        try {
                            listener.onAccountBound();
                        } catch (Exception ex) {
                            Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
                        }
                    }
                }
                ((BaseActivity) context).toastToMessage(R.string.luckypacket_bind_success);
            } else {
                ((BaseActivity) context).toastToMessage(R.string.luckypacket_bind_fail);
            }
        }
    }

    /**
     * Ignored while an order is being created.
     */
    public void openPacket(LuckyPacketInfo packet) {
        if (!this.isOpening.get()) {
            this.isOpening.set(true);
            ((BaseActivity) this.context).showProgressDialog(R.string.wait, true);
            new OpenPacketTask().execute(packet);
        }
    }

    class OpenPacketTask extends AsyncTask<LuckyPacketInfo, Integer, String> {
        LuckyPacketInfo packet = null;

        @Override
        protected String doInBackground(LuckyPacketInfo... luckyPacketInfos) {
            return openInBackground(luckyPacketInfos);
        }

        protected String openInBackground(LuckyPacketInfo... packets) {
            String status = "";
            try {
                packet = packets[0];
                status = getService().createOrder(packet).getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String status) {
            onOpenResult(status);
        }

        protected void onOpenResult(String status) {
            ((BaseActivity) context).hideProgressDialog();
            isOpening.set(false);
            if ("0".equals(status)) {
                // Pays with the signed order (sign_biz_params) that createOrder wrote into the
                // same packet object.
                startAlipayPay(packet.signBizParams);
            } else {
                ((BaseActivity) context).toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * Sets the pay callback, then starts payment with the signed order string. Only resultStatus
     * "9000" continues: result, status and memo are packed into JSON, Base64-encoded and sent as
     * the order id for confirmation.
     */
    private void startAlipayPay(String orderInfo) {
        getAliPay().payResultListener = new AliPayV2.GetPayResultListener() {
            @Override
            public void getResult(String result, String resultStatus, String resultCode) {
                if (TextUtils.equals(resultStatus, "9000")) {
                    String orderId = "";
                    try {
                        JSONObject json = new JSONObject();
                        json.put("result", result);
                        json.put("resultStatus", resultStatus);
                        json.put("memo", resultCode);
                        // If building or encoding throws, orderId stays "" and confirmation still
                        // runs with it.
                        orderId = Base64Util.encode(json.toString().getBytes());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ((BaseActivity) context).showProgressDialog(R.string.wait, false);
                    // Element 0 is the action type "2" and element 1 is the encoded result.
                    new QueryMessagesTask().execute(new String[] {String.valueOf(payActionType), orderId});
                }
            }
        };
        getAliPay().payV2(orderInfo);
    }

    class QueryMessagesTask extends AsyncTask<String, Integer, String> {
        List<MessageForTxtFile> messages = null;

        @Override
        protected String doInBackground(String... strings) {
            return queryInBackground(strings);
        }

        protected String queryInBackground(String... para) {
            String status = "";
            try {
                String actionType = para[0];
                String orderId = para[1];

                // The server checks the signed result. On "0", any messages in the extra are
                // handed to MessageSaveTask on a new thread, so this task does not wait for the
                // save.
                ApiResult result = getService().checkSignResult(actionType, orderId);
                if ("0".equals(result.getStatus())) {
                    if (result.getExtra() != null) {
                        messages = (List<MessageForTxtFile>) result.getExtra();
                        new Thread(new MessageSaveTask(messages)).start();
                    }
                }
                status = result.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String status) {
            onQueryResult(status);
        }

        protected void onQueryResult(String status) {
            ((BaseActivity) context).hideProgressDialog();
            // A confirmed payment closes the hosting activity, while a failure leaves it open with
            // no message.
            if ("0".equals(status)) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Loads one coupon list by action and key, and no progress dialog is shown. Further calls are
     * dropped until the current load's result handler runs.
     */
    public void loadPacketStatus(String action, String key) {
        if (!this.isSyncing.get()) {
            this.isSyncing.set(true);
            new LoadPacketStatusTask().execute(new String[] {action, key});
        }
    }

    class LoadPacketStatusTask extends AsyncTask<String, Integer, String> {
        String type;
        CouponListResult status;

        @Override
        protected String doInBackground(String... strings) {
            return loadInBackground(strings);
        }

        protected String loadInBackground(String... para) {
            String result = "";
            try {
                type = para[0];
                String sign = para[1];
                ApiResult api = getService().queryMyCoupons(type, sign);
                if ("0".equals(api.getStatus())) {
                    status = (CouponListResult) api.getPayload();
                    // Only type "2" lists are written into the local cache, one entry per coupon,
                    // where hasSender can find them.
                    if ("2".equals(type) && status != null && status.coupons != null) {
                        for (LuckyPacketInfo packet : status.coupons) {
                            cachePacket(packet);
                        }
                    }
                }
                result = api.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            onStatusLoaded(s);
        }

        /**
         * Listeners are notified whatever the status; status is assigned only on "0", so after a
         * failure they receive the type with a null result.
         */
        protected void onStatusLoaded(String result) {
            isSyncing.set(false);
            "0".equals(result);
            try {
                List listeners = new ArrayList<>();
                listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                for (LuckyPacketListener listener : (List<LuckyPacketListener>) listeners) {
                    if (listener != null) {
                        try {
                            listener.onPacketStatus(type, status);
                        } catch (Exception ex) {
                            Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.error(AppConstants.LOG_TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Parses the chat message's text into extension parameters, turns them into a send message,
     * then maps that message to packet info.
     */
    public LuckyPacketInfo fromXmppMessage(SIXmppMessage msg) {
        HashMap<String, String> params = OnconIMMessage.parseExtMsg(msg.textContent);
        LuckyPackeSendMessage sendMsg = new LuckyPacketMsgDealer().parseSendMessage(params);
        return fromSendMessage(sendMsg);
    }

    /**
     * Copies the send message's fields; receivers are appended, so both packet.receivers and
     * coupon_recv must be non-null.
     */
    public LuckyPacketInfo fromSendMessage(LuckyPackeSendMessage sendMsg) {
        LuckyPacketInfo packet = new LuckyPacketInfo();
        packet.couponId = sendMsg.couponid;
        packet.couponAmount = sendMsg.coupon_amount;
        packet.couponSender = sendMsg.coupon_sender;
        packet.couponType = sendMsg.coupon_type;
        packet.receivers.addAll(sendMsg.coupon_recv);
        packet.title = sendMsg.title;
        packet.wishing = sendMsg.wishing;
        packet.notifyRecvType = sendMsg.ntfy_recv_type;
        packet.notifyRecv = sendMsg.ntfy_recv;
        return packet;
    }

    public void openHelp() {
        // Opens the help page in the in-app web view with a localised title.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConstants.HELP_URL);
        intent.putExtra("title", context.getResources().getString(R.string.help));
        this.context.startActivity(intent);
    }

}
