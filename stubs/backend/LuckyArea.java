// Stand-in for the coupon (lucky packet) module of the app's server: orders, their Alipay signing and pay check, the split into shares, grabs, the Alipay account binding and the balances; Alipay itself is not reached.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The coupon actions under ApiEndpoints.COUPON_MODULE. An order (creat_oncon_order) holds the total
 * and the count and is split into that many shares at once: amt_type "2" in equal shares, else in
 * random shares of at least 0.01. It is sent only when its pay result checks out
 * (plat_impl_res_signcheck: a paid "9000" answer for its out_trade_no); then its notice (type 1001,
 * subtype 9) goes to the receivers. A grab (coupon_disburse) takes the next share once per user,
 * credits the user's bound Alipay account and tells the sender (subtype 10); an emptied or expired
 * packet, or a special one for others, says so. With im set, notices go over IM from sender 901.
 */
public class LuckyArea implements BackendServer.Area {
    static final String EXT = "m1_extend_msg@@@ralreno-oncon@@@v1.0";
    static final long LIFETIME = 24L * 3600 * 1000;
    static final int PAGE_SIZE = 10;

    private final BackendServer server;
    /** The IM server the notices go through (null: they are only returned to the payer). */
    public volatile XmppServer im;
    /** Orders by coupon id, in the order they were made. */
    public final Map<String, JSONObject> coupons = new LinkedHashMap<String, JSONObject>();
    /** Alipay user bound to each app user id. */
    public final Map<String, String> bound = new LinkedHashMap<String, String>();
    /** Balance of each Alipay user (what the grabs paid out to it). */
    public final Map<String, BigDecimal> balances = new LinkedHashMap<String, BigDecimal>();
    /** Ids of the notices sent, in order (the payer's own first). */
    public final List<String> notices = new ArrayList<String>();
    private final Random random = new Random();
    private int serial = 7000;

    LuckyArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public synchronized JSONObject handle(String action, JSONObject req) throws Exception {
        switch (action) {
            case "plat_impl_params_sign":
                return signed(BackendServer.ok(), "apiname=" + req.optString("plat_impl_code") + "&target_id="
                        + req.optString("oncon_userid") + "&biz_content=" + req.optString("impl_biz_params"));
            case "query_oauth_userinfo":
                return userInfo(bound.get(req.optString("oncon_userid")));
            case "report_oauth_userinfo":
                if (req.optString("plat_user_id").isEmpty() || req.optString("auth_code").isEmpty()) {
                    return BackendServer.fail("1", "Not authorized");
                }
                bound.put(req.optString("oncon_userid"), req.optString("plat_user_id"));
                return userInfo(req.optString("plat_user_id"));
            case "creat_oncon_order":
                return createOrder(req);
            case "plat_impl_res_signcheck":
                return signCheck(req);
            case "coupon_disburse":
                return disburse(req);
            case "query_coupon_detail": {
                JSONObject c = coupons.get(req.optString("couponid"));
                return c == null || !c.optBoolean("paid") ? BackendServer.fail("2", "No such packet") : detail(c);
            }
            case "query_my_coupon":
                return myCoupons(req);
            default:
                return null;
        }
    }

    private JSONObject userInfo(String platUserId) throws Exception {
        return BackendServer.ok().put("plat_user_id", platUserId == null ? "" : platUserId)
                .put("plat_user_nickname", "").put("plat_user_mobile", "").put("plat_user_avatar", "");
    }

    private JSONObject signed(JSONObject answer, String params) throws Exception {
        String sign = BackendServer.md5Hex(params + "coupon-module");
        return answer.put("impl_sign_res", new JSONObject().put("sign_status", "0")
                .put("sign_biz_params", params + "&sign=" + sign).put("sign_str", sign));
    }

    private String mobile(String userId) {
        JSONObject user = server.userById(userId);
        JSONObject m = user == null ? null : server.memberOf(user);
        return m == null ? "" : m.optString("mobile");
    }

    private JSONObject createOrder(JSONObject req) throws Exception {
        JSONObject biz = req.optJSONObject("oncon_bizinfo");
        String sender = mobile(req.optString("oncon_userid"));
        if (biz == null || sender.isEmpty()) {
            return BackendServer.fail("1", "Bad order");
        }
        long total;
        int num;
        try {
            total = new BigDecimal(req.optString("total_amount")).movePointRight(2).longValueExact();
            num = Integer.parseInt(biz.optString("total_num"));
        } catch (Exception e) {
            return BackendServer.fail("3", "Amount and count must be numbers, the amount with at most two decimals");
        }
        if (num < 1 || total < num) {
            return BackendServer.fail("4", "At least 0.01 a head");
        }
        boolean equal = "2".equals(biz.optString("amt_type"));
        if (equal && total % num != 0) {
            return BackendServer.fail("4", "The total does not split evenly");
        }
        JSONObject ntfy = biz.optJSONObject("ntfy_recv");
        List<String> receivers = new ArrayList<String>();
        for (String r : biz.optString("coupon_recv").split(",")) {
            if (!r.trim().isEmpty()) receivers.add(r.trim());
        }
        String toType = ntfy == null ? "0" : ntfy.optString("to_type");
        String toId = ntfy == null ? "" : ntfy.optString("to_id");
        if (receivers.isEmpty() && "0".equals(toType) && !toId.isEmpty()) {
            receivers.add(toId);
        }
        JSONArray shares = new JSONArray();
        for (long s : split(total, num, equal)) {
            shares.put(BigDecimal.valueOf(s, 2).toPlainString());
        }
        String id = String.valueOf(++serial);
        long now = System.currentTimeMillis();
        JSONObject c = new JSONObject().put("couponid", "C" + id).put("order_no", "O" + id).put("request_no", "R" + id)
                .put("sender", sender).put("coupon_type", biz.optString("coupon_type")).put("amt_type", biz.optString("amt_type"))
                .put("total_amount", BigDecimal.valueOf(total, 2).toPlainString()).put("total_num", num)
                .put("receivers", new JSONArray(receivers)).put("to_type", toType).put("to_id", toId)
                .put("title", biz.optString("title")).put("wishing", biz.optString("wishing"))
                .put("sent", now).put("expires", now + LIFETIME).put("paid", false).put("shares", shares).put("payto", new JSONArray());
        coupons.put(c.getString("couponid"), c);
        JSONObject answer = BackendServer.ok().put("order_info", new JSONObject().put("request_no", "R" + id).put("order_no", "O" + id))
                .put("biz_res", new JSONObject().put("couponid", "C" + id));
        return signed(answer, "app_id=oncon&out_trade_no=O" + id + "&total_amount=" + c.getString("total_amount")
                + "&subject=" + c.getString("title"));
    }

    /** total (in cents) in num shares: equal ones, or random ones of at least one cent each. */
    private List<Long> split(long total, int num, boolean equal) {
        List<Long> shares = new ArrayList<Long>();
        long left = total;
        for (int i = num; i > 0; i--) {
            long share = equal || i == 1 ? left / i : 1 + (long) (random.nextDouble() * (2 * (left / i) - 1));
            share = Math.min(share, left - (i - 1));
            shares.add(share);
            left -= share;
        }
        Collections.shuffle(shares, random);
        return shares;
    }

    private JSONObject signCheck(JSONObject req) throws Exception {
        JSONObject res;
        try {
            res = new JSONObject(new String(Base64.getDecoder().decode(req.optString("plat_impl_res")), "UTF-8"));
        } catch (Exception e) {
            return BackendServer.fail("1", "Bad pay result");
        }
        JSONObject pay = new JSONObject(res.optString("result", "{}")).optJSONObject("alipay_trade_app_pay_response");
        JSONObject c = null;
        for (JSONObject o : coupons.values()) {
            if (pay != null && o.getString("order_no").equals(pay.optString("out_trade_no"))) c = o;
        }
        if (c == null || !"9000".equals(res.optString("resultStatus"))) {
            return BackendServer.fail("2", "Not paid");
        }
        c.put("paid", true);
        JSONArray messages = new JSONArray();
        List<String> to = new ArrayList<String>();
        to.add(c.getString("sender"));
        if ("1".equals(c.getString("to_type"))) {
            if (im != null) to.addAll(im.members(c.getString("to_id")).keySet());
        } else {
            to.add(c.getString("to_id"));
        }
        String body = sendNotice(c);
        for (String user : new LinkedHashSet<String>(to)) {
            String msgId = "N" + (++serial);
            if (user.equals(c.getString("sender"))) {
                messages.put(new JSONObject().put("sendTime", time(c.getLong("sent"))).put("msgId", msgId)
                        .put("sender", "901").put("receiver", user).put("body", body));
                notices.add(msgId);
            } else if (im != null) {
                notices.add(im.notice("901", user, body));
            }
        }
        return BackendServer.ok().put("signcheck", "1").put("biz_res", new JSONObject().put("couponsend_ntfymsg", messages));
    }

    /** The subtype 9 notice of a sent packet. */
    private String sendNotice(JSONObject c) throws Exception {
        int num = c.getInt("total_num");
        String amount = "2".equals(c.getString("amt_type"))
                ? new BigDecimal(c.getString("total_amount")).divide(BigDecimal.valueOf(num)).setScale(2).toPlainString()
                : c.getString("total_amount");
        return EXT + "|||type=1001|||subtype=9|||couponid=" + c.getString("couponid") + "|||order_no=" + c.getString("order_no")
                + "|||coupon_type=" + c.getString("coupon_type") + "|||title=" + c.getString("title") + "|||wishing=" + c.getString("wishing")
                + "|||send_time=" + time(c.getLong("sent")) + "|||expire_time=" + time(c.getLong("expires"))
                + "|||coupon_sender=" + c.getString("sender") + "|||ntfy_recv_type=" + c.getString("to_type")
                + "|||ntfy_recv=" + c.getString("to_id") + "|||coupon_recv=" + join(c.getJSONArray("receivers"))
                + "|||coupon_amount=" + amount;
    }

    private JSONObject disburse(JSONObject req) throws Exception {
        JSONObject c = coupons.get(req.optString("couponid"));
        String user = req.optString("coupon_recv");
        if (c == null || !c.optBoolean("paid") || !req.optString("order_no", c.getString("order_no")).equals(c.getString("order_no"))) {
            return BackendServer.fail("2", "No such packet");
        }
        JSONArray payto = c.getJSONArray("payto");
        for (int i = 0; i < payto.length(); i++) {
            if (payto.getJSONObject(i).getString("userid").equals(user)) {
                return detail(c).put("status", "5").put("desc", "Already received");
            }
        }
        String account = bound.get(req.optString("oncon_userid"));
        if (account == null) {
            return detail(c).put("status", "6").put("desc", "No Alipay account bound");
        }
        if (c.getJSONArray("receivers").length() > 0 && !("," + join(c.getJSONArray("receivers")) + ",").contains("," + user + ",")) {
            return detail(c).put("status", "7").put("desc", "Not for you");
        }
        if (System.currentTimeMillis() > c.getLong("expires")) {
            return detail(c).put("status", "3").put("desc", "Expired");
        }
        if (payto.length() >= c.getInt("total_num")) {
            return detail(c).put("status", "4").put("desc", "All taken");
        }
        String amount = c.getJSONArray("shares").getString(payto.length());
        payto.put(new JSONObject().put("userid", user).put("amount", amount).put("pay_time", time(System.currentTimeMillis())).put("pay_status", "1"));
        BigDecimal balance = balances.get(account);
        balances.put(account, (balance == null ? BigDecimal.ZERO : balance).add(new BigDecimal(amount)));
        if (im != null) {
            notices.add(im.notice("901", c.getString("sender"), EXT + "|||type=1001|||subtype=10|||couponid=" + c.getString("couponid")
                    + "|||order_no=" + c.getString("order_no") + "|||coupon_type=" + c.getString("coupon_type")
                    + "|||coupon_payto=" + user + "|||coupon_sender=" + c.getString("sender") + "|||alert_msg="
                    + "|||ntfy_recv_type=" + c.getString("to_type") + "|||ntfy_recv=" + ("0".equals(c.getString("to_type")) ? user : c.getString("to_id"))));
        }
        return detail(c);
    }

    private JSONObject detail(JSONObject c) throws Exception {
        JSONArray payto = c.getJSONArray("payto");
        BigDecimal paid = BigDecimal.ZERO.setScale(2);
        for (int i = 0; i < payto.length(); i++) {
            paid = paid.add(new BigDecimal(payto.getJSONObject(i).getString("amount")));
        }
        boolean expired = System.currentTimeMillis() > c.getLong("expires");
        return BackendServer.ok().put("send_time", time(c.getLong("sent"))).put("expire_time", time(c.getLong("expires")))
                .put("title", c.getString("title")).put("wishing", c.getString("wishing"))
                .put("sys_alert", expired ? "expired" : "").put("total_amount", c.getString("total_amount"))
                .put("total_num", String.valueOf(c.getInt("total_num"))).put("pay_num", String.valueOf(payto.length()))
                .put("pay_cost_time", "").put("pay_amount", paid.toPlainString())
                .put("pay_status", expired ? "3" : payto.length() >= c.getInt("total_num") ? "2" : "1")
                .put("pay_time", payto.length() == 0 ? "" : payto.getJSONObject(payto.length() - 1).getString("pay_time"))
                .put("payto", payto);
    }

    private JSONObject myCoupons(JSONObject req) throws Exception {
        String me = mobile(req.optString("oncon_userid"));
        boolean received = "2".equals(req.optString("query_type"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JSONObject c : coupons.values()) {
            if (!c.optBoolean("paid")) continue;
            JSONObject row = new JSONObject().put("couponid", c.getString("couponid")).put("coupon_type", c.getString("coupon_type"))
                    .put("coupon_sender", c.getString("sender")).put("coupon_sendtime", time(c.getLong("sent")))
                    .put("title", c.getString("title"));
            if (received) {
                JSONArray payto = c.getJSONArray("payto");
                for (int i = 0; i < payto.length(); i++) {
                    JSONObject p = payto.getJSONObject(i);
                    if (p.getString("userid").equals(me)) {
                        rows.add(0, row.put("coupon_pay_amount", p.getString("amount")).put("coupon_pay_status", p.getString("pay_status")));
                        sum = sum.add(new BigDecimal(p.getString("amount")));
                    }
                }
            } else if (c.getString("sender").equals(me)) {
                rows.add(0, row.put("coupon_pay_num", String.valueOf(c.getJSONArray("payto").length()))
                        .put("coupon_total_num", String.valueOf(c.getInt("total_num"))).put("coupon_total_amount", c.getString("total_amount")));
                sum = sum.add(new BigDecimal(c.getString("total_amount")));
            }
        }
        int page = Math.max(1, req.optInt("page_num", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            list.put(rows.get(i));
        }
        String kind = received ? "received" : "send";
        return BackendServer.ok().put("coupon_" + kind, list).put("coupon_total_" + kind, String.valueOf(rows.size()))
                .put("coupon_total_" + kind + "_amount", sum.toPlainString());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String join(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            sb.append(i == 0 ? "" : ",").append(a.optString(i));
        }
        return sb.toString();
    }
}
