// Backend stand-in, pay part: the unified pay server at <url>/pay (the page's hostUrl). /pay/unified-pay.html takes a
// merchant's order XML and opens a trade with a session cookie, /pay/choose-pay.html gives the chosen channel's pay
// parameters (or pays by points), /pay/core/pay/getSms.html sends the SMS code of a points discount, /pay/tenpay.html
// is the web pay page. Seeded from pay.json (enabled pay types, merchant id, points balances).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayArea implements BackendServer.Area {
    private final JSONObject data;
    private final String base;
    /** tradeNo -> {orderId, amount, payTypes, account, notifyUrl, sms, paid} */
    private final Map<String, JSONObject> trades = new ConcurrentHashMap<String, JSONObject>();
    /** orderId -> tradeNo, one trade per order */
    private final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    /** session cookie value -> tradeNo */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Map<String, Integer> points = new ConcurrentHashMap<String, Integer>();
    /** mobile -> the last SMS code sent to it */
    private final Map<String, String> sms = new ConcurrentHashMap<String, String>();
    private final Random random = new Random();

    PayArea(BackendServer server) throws Exception {
        data = new JSONObject(new String(BackendServer.readData("pay.json"), "UTF-8"));
        JSONObject p = data.getJSONObject("points");
        for (java.util.Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            points.put(k, p.getInt(k));
        }
        base = server.url() + "/pay";
        server.context("/pay/", this::serve);
    }

    @Override
    public JSONObject handle(String action, JSONObject req) {
        return null;
    }

    /** The pay server's address, the hostUrl a page sends. */
    public String url() {
        return base;
    }

    public JSONObject trade(String orderId) {
        String t = orders.get(orderId);
        return t == null ? null : trades.get(t);
    }

    public int points(String mobile) {
        Integer n = points.get(mobile);
        return n == null ? 0 : n;
    }

    /** The SMS code last sent to a phone, as its owner reads it. */
    public String sms(String mobile) {
        return sms.get(mobile);
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().substring("/pay".length());
        JSONObject answer;
        try {
            if (path.equals("/tenpay.html")) {
                JSONObject t = trades.get(query(ex, "tradeNo"));
                String html = t == null ? "<html><body>no trade</body></html>"
                        : "<html><body><h1>财付通</h1><p>" + t.getString("amount") + "元</p><a id=\"pay\" href=\""
                        + t.getString("notifyUrl") + "?tradeNo=" + t.getString("tradeNo") + "\">确认支付</a></body></html>";
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
                return;
            }
            String body = new String(BackendServer.readAll(ex.getRequestBody()), "UTF-8");
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            if (path.equals("/unified-pay.html")) {
                String session = UUID.randomUUID().toString().replace("-", "");
                answer = unifiedPay(req.optString("xml"), session);
                if (answer.getInt("errcode") == 0) {
                    sessions.put(session, answer.getString("tradeNo"));
                    ex.getResponseHeaders().add("Set-Cookie", "PAYSESSIONID=" + session + "; Path=/");
                }
            } else if (path.equals("/choose-pay.html")) {
                answer = choosePay(trade(ex), req);
            } else if (path.equals("/core/pay/getSms.html")) {
                answer = sendSms(trade(ex), ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
        } catch (Exception e) {
            answer = reply(1, "参数错误: " + e.getMessage());
        }
        send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
    }

    private JSONObject unifiedPay(String xml, String session) throws Exception {
        String orderId = tag(xml, "OrderId");
        String amount = tag(xml, "PayAmount");
        String merge = tag(xml, "MergeInfo");
        if (merge != null) {
            double sum = 0;
            JSONArray a = new JSONArray(merge);
            for (int i = 0; i < a.length(); i++) {
                sum += Double.parseDouble(a.getJSONObject(i).getString("PayAmount"));
            }
            amount = String.valueOf(sum);
        }
        if (orderId == null || orderId.isEmpty()) {
            return reply(1, "订单号不能为空");
        }
        if (amount == null || Double.parseDouble(amount) <= 0) {
            return reply(1, "支付金额错误");
        }
        StringBuilder allowed = new StringBuilder();
        for (String t : String.valueOf(tag(xml, "PayTypes")).split("\\|")) {
            if (("|" + data.getString("pay_types") + "|").contains("|" + t.trim() + "|")) {
                allowed.append(allowed.length() == 0 ? "" : "|").append(t.trim());
            }
        }
        if (allowed.length() == 0) {
            return reply(1, "没有可用的支付方式");
        }
        String tradeNo = orders.get(orderId);
        if (tradeNo != null && trades.get(tradeNo).optBoolean("paid")) {
            return reply(3, "订单已支付");
        }
        if (tradeNo == null) {
            tradeNo = "T" + (100000 + trades.size() + 1);
            orders.put(orderId, tradeNo);
        }
        String account = String.valueOf(tag(xml, "AccountCode"));
        trades.put(tradeNo, new JSONObject().put("tradeNo", tradeNo).put("orderId", orderId).put("amount", amount)
                .put("payTypes", allowed.toString()).put("account", account)
                .put("notifyUrl", String.valueOf(tag(xml, "PayNotifyIntURL"))).put("paid", false));
        return reply(0, "").put("tradeNo", tradeNo).put("payTypes", allowed.toString())
                .put("IntegralPayAccount", String.valueOf(points(account))).put("userid", account);
    }

    private JSONObject choosePay(JSONObject t, JSONObject req) throws Exception {
        if (t == null || !t.getString("tradeNo").equals(req.optString("tradeNo"))) {
            return reply(1, "会话已失效，请重新下单");
        }
        String type = req.optString("pay_type");
        if (!("|" + t.getString("payTypes") + "|").contains("|" + type + "|")) {
            return reply(2, "该订单不支持此支付方式");
        }
        if (t.getBoolean("paid")) {
            return reply(3, "订单已支付");
        }
        String jf = req.optString("jf_amount");
        double discount = 0;
        if (!jf.isEmpty() || "IntegralPay".equals(type)) {
            int n = jf.isEmpty() ? 0 : Integer.parseInt(jf);
            if (!req.optString("verify").equals(t.optString("sms")) || t.optString("sms").isEmpty()) {
                return reply(1, "验证码错误");
            }
            if (n <= 0 || n > points(t.getString("account"))) {
                return reply(1, "积分余额不足");
            }
            discount = Math.ceil(n * 1.2) / 100;
            if (Math.abs(discount - Double.parseDouble(req.optString("otherAmount", "0"))) > 0.001) {
                return reply(1, "积分抵用金额错误");
            }
        }
        double rest = Double.parseDouble(t.getString("amount")) - discount;
        if (Math.abs(rest - Double.parseDouble(req.optString("amount", "0"))) > 0.001) {
            return reply(1, "支付金额与订单不符");
        }
        String params;
        String orderId = t.getString("orderId"), merchant = data.getString("merchant");
        String amount = String.format("%.2f", rest);
        switch (type) {
            case "IntegralPay":
                if (rest > 0.001) {
                    return reply(1, "积分不足以支付订单");
                }
                points.merge(t.getString("account"), -Integer.parseInt(jf), Integer::sum);
                t.put("paid", true);
                params = "积分支付成功";
                break;
            case "cmpay":
                params = new JSONObject().put("MERID", merchant).put("sessionId", t.getString("tradeNo") + "CM").toString();
                break;
            case "alipay":
                params = "partner=\"" + merchant + "\"&out_trade_no=\"" + orderId + "\"&subject=\"" + orderId
                        + "\"&total_fee=\"" + amount + "\"&notify_url=\"" + t.getString("notifyUrl") + "\"";
                break;
            case "tenpay":
                params = base + "/tenpay.html?tradeNo=" + t.getString("tradeNo");
                break;
            case "wechatpay":
                params = new JSONObject().put("appid", data.getString("wechat_appid")).put("partnerid", merchant)
                        .put("prepayid", "wx" + t.getString("tradeNo")).put("noncestr", UUID.randomUUID().toString().substring(0, 16))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
                        .put("sign", BackendServer.md5Hex(orderId + amount).toUpperCase()).toString();
                break;
            default:
                params = "UP" + t.getString("tradeNo");
        }
        return reply(0, "").put("params", params);
    }

    private JSONObject sendSms(JSONObject t, HttpExchange ex) throws Exception {
        if (t == null) {
            return reply(1, "会话已失效，请重新下单");
        }
        String mobile = query(ex, "userId");
        int n = Integer.parseInt(query(ex, "pointNumber"));
        if (!mobile.equals(t.getString("account")) || n <= 0 || n > points(mobile)) {
            return reply(1, "积分余额不足");
        }
        if (Math.abs(Math.ceil(n * 1.2) / 100 - Double.parseDouble(query(ex, "moneyDiscount"))) > 0.001) {
            return reply(1, "积分抵用金额错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        t.put("sms", code);
        sms.put(mobile, code);
        return reply(0, "").put("params", "验证码已发送");
    }

    /** The trade of the request's session cookie, or null. */
    private JSONObject trade(HttpExchange ex) {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        String tradeNo = sessions.get(cookie.substring(cookie.indexOf('=') + 1).trim());
        return tradeNo == null ? null : trades.get(tradeNo);
    }

    private static String query(HttpExchange ex, String name) throws Exception {
        String q = ex.getRequestURI().getRawQuery();
        for (String kv : (q == null ? "" : q).split("&")) {
            if (kv.startsWith(name + "=")) {
                return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static JSONObject reply(int code, String msg) {
        try {
            return new JSONObject().put("errcode", code).put("errmsg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
