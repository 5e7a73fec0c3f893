package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import backend.PayArea;
import com.alipay.apmobilesecuritysdk.f.a;
import com.alipay.sdk.app.PayTask;
import com.cmcc.wallet.mocam.activity.MocamSDKEntry;
import com.cmcc.wallet.openpay.MocamOpenPayEntry;
import com.ralreno.core.util.js.JSApi;
import com.ralreno.core.util.js.cmcc.SXTalteRex;
import com.ralreno.core.util.js.webchatpay.NotificationActivity;
import com.ralreno.core.util.js.webchatpay.WebchatPay;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;
import com.ralreno.oncon.wxapi.WXPayEntryActivity;
import com.talterex.pay.sdk.activity.DiscountActivity;
import com.talterex.pay.sdk.activity.PaymentModeActivity;
import com.talterex.pay.sdk.activity.WebActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.io.File;
import java.net.URL;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import unnamed.OrderInfo;
import unnamed.PayConfig;
import unnamed.PayException;
import unnamed.PayResultParser;
import unnamed.PayServerException;
import unnamed.PrefStore;
import unnamed.UnionPayLauncher;
import unnamed.UnifiedPayRequest;

/** Payments: the pages' pay calls, the pay module's screens and the pay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends FlowTest {
    static final String MOBILE = "13800000001";
    PayArea pay;
    WebView web;
    int orders;

    @Before
    public void page() throws Exception {
        pay = server.area(PayArea.class);
        PayConfig.urlPay = PayConfig.serverUrl = PayConfig.sessionId = PayConfig.tradeNo = null;
        SXTalteRex.clear();
        WebchatPay.clear();
        Intent i = new Intent(app, WebViewActivity.class).putExtra("url", server.url() + "/web/shop.html");
        Activity page = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        web = (WebView) ((WebViewUI) ((MyWebView) page.findViewById(R.id.web_content)).webView).getChildAt(0);
    }

    @After
    public void unpaid() {
        PayTask.answerPaid(false);
        WXAPIFactory.answerPaid(false);
        WXAPIFactory.installed(true);
        MocamSDKEntry.answerPaid(false);
        UnionPayLauncher.answerPaid(false);
    }

    String xml(String payTypes, String payType, String amount) {
        return "<Order><OrderId>O" + (++orders) + "</OrderId><OriginId>M" + orders + "</OriginId><PayAmount>" + amount + "</PayAmount><PayTypes>" + payTypes
                + "</PayTypes><AccountCode>" + MOBILE + "</AccountCode><PayNotifyIntURL>" + server.url()
                + "/web/paid.html</PayNotifyIntURL>" + (payType == null ? "" : "<PayType>" + payType + "</PayType>") + "</Order>";
    }

    ShadowWebView sw() {
        return shadowOf(web);
    }

    /** The call as yxjs.js sends it, from a thread of its own as the web view's JavaScript thread does. */
    void ask(String func, JSONObject params, String id) throws Exception {
        String message = new JSONObject().put("__msg_type", "call").put("__callback_id", id).put("func", func)
                .put("params", params).toString();
        Thread js = new Thread(() -> ((JSApi) sw().getJavascriptInterface("JSApi")).deal(message));
        js.start();
        js.join();
    }

    /** The page's answer to a call (its err_msg). */
    JSONObject answer(String id) throws Exception {
        String js = waitFor(() -> {
            String s = sw().getLastLoadedUrl();
            return s != null && s.contains("\"" + id + "\"") ? s : null;
        });
        assertNotNull("no answer to " + id, js);
        JSONObject msg = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        return new JSONObject(msg.getJSONObject("__params").getString("err_msg"));
    }

    JSONObject talterex(String xml) throws Exception {
        return new JSONObject().put("reqDict", xml).put("hostUrl", pay.url());
    }

    <T extends Activity> T screen(Class<T> type) throws Exception {
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("no screen " + type.getSimpleName(), next);
        if (next.getComponent() == null) {
            assertEquals("com.talterex.pay.NotificationActivity", next.getAction());
        } else {
            assertEquals(type.getName(), next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The screen of a class that a host started for a result (also taken off the app's list of started screens). */
    Intent forResult(Activity host, Class<?> type) throws Exception {
        Intent asked = waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
            return r != null && type.getName().equals(r.intent.getComponent().getClassName()) ? r.intent : null;
        });
        assertNotNull("not started: " + type.getSimpleName(), asked);
        Intent head = shadowOf(app).peekNextStartedActivity();
        if (head != null && head.filterEquals(asked)) {
            shadowOf(app).getNextStartedActivity();
        }
        return asked;
    }

    /** The cashier the pay module opens for a page's pay_talterex order without a PayType. */
    PaymentModeActivity cashier(String xml) throws Exception {
        ask("pay_talterex", talterex(xml), "cashier");
        return screen(PaymentModeActivity.class);
    }

    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static TextView text(Activity a, String id) {
        return (TextView) view(a, id);
    }

    static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    /** pay_talterex: the order goes to unified-pay, the cashier lists the server's types; Alipay cancels, then pays; the result screen answers the page. */
    @Test
    public void talterexPayThroughTheCashierAnswersThePage() throws Exception {
        String order = xml("alipay|wechatpay|cmpay|qqpay", null, "12.50");
        ask("pay_talterex", talterex(order), "t1");
        PaymentModeActivity cashier = screen(PaymentModeActivity.class);
        JSONObject trade = pay.trade("O1");
        assertEquals(trade.getString("tradeNo"), PrefStore.getTradeNo(app));
        assertTrue(PrefStore.getSessionId(app).startsWith("PAYSESSIONID="));
        assertEquals(3, ((LinearLayout) view(cashier, "mLL_paytype")).getChildCount());
        assertEquals("12.50元", text(cashier, "mTV_totalfee").getText().toString());

        click(cashier, "mBtn_bottom_pay");
        idleFor(500);
        assertNull(waitFor(() -> shadowOf(app).getNextStartedActivity()));
        assertFalse(cashier.isFinishing());

        PayTask.answerPaid(true);
        click(cashier, "mBtn_bottom_pay");
        NotificationActivity result = screen(NotificationActivity.class);
        assertTrue(cashier.isFinishing());
        assertEquals("12.50", ((TextView) result.findViewById(R.id.mPayAmount)).getText().toString());
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.mTV_notification)).getText().toString());
        JSONObject answer = answer("t1");
        assertEquals("1", answer.getString("status"));
        assertEquals("支付成功", answer.getString("result"));
        result.findViewById(R.id.common_title_TV_left).performClick();
        assertTrue(result.isFinishing());

        ask("pay_talterex", talterex(order.replace("<OrderId>O1</OrderId>", "")), "t2");
        screen(NotificationActivity.class);
        idleFor(10);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", answer("t2").getString("status"));
        ask("pay_talterex", new JSONObject().put("reqDict", order).put("hostUrl", ""), "t3");
        assertEquals("0", answer("t3").getString("status"));
        assertEquals("hostUrl is empty", ShadowToast.getTextOfLatestToast());
    }

    // ---- A PayType in the order pays at once; the WeChat answer comes as the broadcast ----

    /** An order naming PayType 4 goes straight to WeChat; its paid answer reaches PaymentCore's receiver and the page. */
    @Test
    public void directWechatPayAnswersThroughTheBroadcast() throws Exception {
        WXAPIFactory.answerPaid(true);
        ask("pay_talterex", talterex(xml("wechatpay|alipay", "4", "3.00")), "d1");
        WXPayEntryActivity entry = screen(WXPayEntryActivity.class);
        assertTrue(entry.isFinishing());
        NotificationActivity result = screen(NotificationActivity.class);
        assertEquals("3.00", ((TextView) result.findViewById(R.id.mPayAmount)).getText().toString());
        assertEquals("1", answer("d1").getString("status"));
    }

    // ---- The channels' own answers to the page ----

    /** pay_webchatpay: WeChat answers through WXPayEntryActivity, cancelled unless a test pays. */
    @Test
    public void pageWechatPayGetsWechatsAnswer() throws Exception {
        JSONObject req = new JSONObject().put("appid", "wx1").put("partnerid", "p").put("prepayid", "pp").put("noncestr", "n")
                .put("timestamp", "1").put("package", "Sign=WXPay").put("sign", "s").put("extData", "order 7");
        ask("pay_webchatpay", req, "w1");
        screen(WXPayEntryActivity.class);
        assertEquals("{\"status\":\"0\"}", answer("w1").toString());
        WXAPIFactory.answerPaid(true);
        ask("pay_webchatpay", req, "w2");
        screen(WXPayEntryActivity.class);
        JSONObject paid = answer("w2");
        assertEquals("1", paid.getString("status"));
        assertEquals("order 7", paid.getString("result"));
    }

    /** pay_alipay: Alipay's answer (cancelled by default) goes to the page; an empty payInfo is refused. */
    @Test
    public void pageAlipayGetsAlipaysAnswer() throws Exception {
        ask("pay_alipay", new JSONObject().put("payInfo", "out_trade_no=\"9\""), "a1");
        JSONObject answer = answer("a1");
        assertEquals("1", answer.getString("status"));
        assertEquals("6001", answer.getString("resultStatus"));
        ask("pay_alipay", new JSONObject().put("payInfo", ""), "a2");
        assertEquals("0", answer("a2").getString("status"));
    }

    /** Points pay the whole order: DiscountActivity picks them, the SMS code (60 s countdown) is checked by the server. */
    @Test
    public void pointsPayWithTheSmsCode() throws Exception {
        PaymentModeActivity cashier = cashier(xml("IntegralPay", null, "10.00"));
        assertEquals(View.VISIBLE, view(cashier, "mLLPayIntegral").getVisibility());
        click(cashier, "LLpointdiscount");
        Intent asked = forResult(cashier, DiscountActivity.class);
        DiscountActivity discount = Robolectric.buildActivity(DiscountActivity.class, asked).setup().get();
        assertEquals("积分:5000", text(discount, "tvPointnumber").getText().toString());
        ((EditText) view(discount, "inputnumber")).setText("834");
        assertEquals("积分支付金额大于订单金额", ShadowToast.getTextOfLatestToast());
        ((EditText) view(discount, "inputnumber")).setText("833");
        assertEquals("10.00", text(discount, "discountnumber").getText().toString());
        discount.onBackPressed();
        shadowOf(cashier).receiveResult(asked, 2, shadowOf(discount).getResultIntent());
        assertEquals("-10.00元", text(cashier, "tvDiscount").getText().toString());
        assertEquals("0.00元", text(cashier, "totalpaymoney").getText().toString());

        click(cashier, "tvGetPhoneCode");
        String code = waitFor(() -> pay.sms(MOBILE));
        assertNotNull(waitFor(() -> ("验证码已发送到" + MOBILE).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("60s", text(cashier, "tvGetPhoneCode").getText().toString());
        ((EditText) view(cashier, "etPhonecode")).setText("000000".equals(code) ? "111111" : "000000");
        click(cashier, "mBtn_bottom_pay");
        assertEquals("验证码错误", waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()) ? "验证码错误" : null));
        ((EditText) view(cashier, "etPhonecode")).setText(code);
        click(cashier, "mBtn_bottom_pay");
        screen(NotificationActivity.class);
        assertEquals("1", answer("cashier").getString("status"));
        assertEquals(5000 - 833, pay.points(MOBILE));
    }

    // ---- Tenpay's page until the return URL ----

    /** Tenpay opens the server's pay page in WebActivity; reaching the order's return URL is the paid result. */
    @Test
    public void tenpayPageUntilTheReturnUrl() throws Exception {
        PaymentModeActivity cashier = cashier(xml("tenpay|alipay", null, "5.00"));
        click(cashier, "mBtn_bottom_pay");
        WebActivity webPay = screen(WebActivity.class);
        WebView page = (WebView) view(webPay, "mWebView");
        String url = waitFor(() -> shadowOf(page).getLastLoadedUrl());
        assertTrue(url.startsWith(pay.url() + "/tenpay.html"));
        webPay.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog());
        String html = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        String link = html.substring(html.indexOf("href=\"") + 6, html.indexOf("\">确认支付"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        assertTrue(webPay.isFinishing());
        screen(NotificationActivity.class);
        assertEquals("1", answer("cashier").getString("status"));
    }

    /** 和包: without the wallet app a toast says so; with it, the wallet answers through MocamOpenPayEntry. */
    @Test
    public void cmccWalletPaysThroughMocamOpenPayEntry() throws Exception {
        PaymentModeActivity cashier = cashier(xml("cmpay", null, "8.00"));
        click(cashier, "mBtn_bottom_pay");
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("和包未安装")));
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.cmcc.hebao";
        shadowOf(app.getPackageManager()).installPackage(wallet);
        MocamSDKEntry.answerPaid(true);
        click(cashier, "mBtn_bottom_pay");
        Intent toWallet = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("com.cmcc.hebao", toWallet.getComponent().getPackageName());
        assertEquals(pay.trade("O1").getString("tradeNo") + "CM", toWallet.getStringExtra("orderSession"));
        Robolectric.buildActivity(MocamSDKEntry.class, toWallet).setup();
        screen(MocamOpenPayEntry.class);
        screen(NotificationActivity.class);
        assertEquals("1", answer("cashier").getString("status"));
    }

    /** UnionPay: the plugin answers the cashier's onActivityResult; paid, the result screen follows. */
    @Test
    public void unionPayAnswersTheCashier() throws Exception {
        UnionPayLauncher.answerPaid(true);
        PaymentModeActivity cashier = cashier(xml("unionpay", null, "6.00"));
        click(cashier, "mBtn_bottom_pay");
        Intent plugin = forResult(cashier, UnionPayLauncher.class);
        assertEquals("UP" + pay.trade("O1").getString("tradeNo"), plugin.getStringExtra("tn"));
        Activity done = Robolectric.buildActivity(UnionPayLauncher.class, plugin).setup().get();
        shadowOf(cashier).receiveResult(plugin, Activity.RESULT_OK, shadowOf(done).getResultIntent());
        screen(NotificationActivity.class);
        assertEquals("1", answer("cashier").getString("status"));
    }

    /** WeChat pay on a phone without WeChat: the dialog's positive button opens the download page. */
    @Test
    public void wechatMissingPromptsTheDownload() throws Exception {
        WXAPIFactory.installed(false);
        PaymentModeActivity cashier = cashier(xml("wechatpay", null, "1.00"));
        click(cashier, "mBtn_bottom_pay");
        AlertDialog prompt = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null
                : ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("去下载", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://weixin.qq.com/m", open.getDataString());
    }

    /** The security SDK's config: encrypted in prefs, or as JSON in a System property and <external>/.SystemConfig/<file>. */
    @Test
    public void securityConfigIsStoredEncrypted() throws Exception {
        a.a(app, "seccfg", "tid", "T-42");
        assertEquals("T-42", a.a(app, "seccfg", "tid"));
        assertFalse(app.getSharedPreferences("seccfg", 0).getString("tid", "").contains("T-42"));
        assertNull(a.a(app, "seccfg", "none"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.a("wxcasxx", "utdid", "U-7");
        File f = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/wxcasxx");
        assertTrue(f.exists() && !new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8").contains("U-7"));
        System.clearProperty("wxcasxx");
        assertEquals("U-7", a.a("wxcasxx", "utdid"));
    }

    /** MergeInfo sums its orders; the server's errcode and a dead server come back as PayExceptions; the state survives in prefs. */
    @Test
    public void orderParseErrorsAndStoredState() throws Exception {
        OrderInfo merged = new PayResultParser("<Order><OrderId>M</OrderId><MergeInfo>[{\"PayAmount\":\"1.5\"},{\"PayAmount\":\"2\"}]"
                + "</MergeInfo><OriginId>X</OriginId></Order>").parse();
        assertEquals("3.5", merged.getPayAmount());
        assertEquals("X", merged.getOriginalId());
        PayConfig.urlPay = pay.url();
        try {
            new UnifiedPayRequest(app).postXml("<Order><PayAmount>1</PayAmount></Order>");
            throw new AssertionError("refused order passed");
        } catch (PayServerException e) {
            assertEquals("订单号不能为空", e.getMessage());
        }
        String reply = new UnifiedPayRequest(app).postXml(xml("alipay", null, "2.00"));
        assertEquals(new JSONObject(reply).getString("tradeNo"), pay.trade("O1").getString("tradeNo"));
        String session = PayConfig.sessionId;
        PayConfig.sessionId = null;
        assertTrue(session.startsWith("PAYSESSIONID="));
        assertEquals(session, PrefStore.getSessionId(app));
        PayConfig.urlPay = CLOSED;
        try {
            new UnifiedPayRequest(app).postXml(xml("alipay", null, "2.00"));
            throw new AssertionError("no server, yet no error");
        } catch (PayException e) {
            assertEquals("网络异常", e.getMessage());
        }
    }
}
