package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.LuckyArea;
import backend.XmppServer;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.LuckyPacketManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.luckypacket.GroupMemberListActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPersonActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketView;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
import com.ralreno.oncon.app.luckypacket.MyPacketView;
import com.ralreno.oncon.app.luckypacket.MyReceivedPacketView;
import com.ralreno.oncon.app.luckypacket.MySendPacketView;
import com.ralreno.oncon.app.luckypacket.PacketDetailSpecialActivity;
import com.ralreno.oncon.app.luckypacket.SpecialPacketView;
import com.ralreno.oncon.widget.SearchBar;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.application.MyApplication;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountManager;
import unnamed.ApiEndpoints;
import unnamed.ChatDataCleaner;
import unnamed.ContactItem;
import unnamed.LuckyPacketPopup2;
import unnamed.NicknameDao;

/** Lucky packets against the coupon stand-in (LuckyArea) and the IM stand-in: Zhang San (13800000001) is logged in; Li Si (13800000002) is another device. */
@RunWith(RobolectricTestRunner.class)
public class LuckyTest extends FlowTest {
    static final String ME = "13800000001", LISI = "13800000002", WANGWU = "13800000003";
    static int imPort;
    XmppServer xmpp;
    LuckyArea lucky;
    XMPPTCPConnection peer;
    final BlockingQueue<Message> peerGot = new LinkedBlockingQueue<Message>();

    @Before
    public void login() throws Exception {
        if (imPort == 0) { // one IM port setting for the class (the IM core keeps its connection), off the shared machine's 5222
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                imPort = free.getLocalPort();
            }
        }
        SIXmppAccout.port = imPort;
        xmpp = startXmpp();
        lucky = server.area(LuckyArea.class);
        lucky.im = xmpp;
        ApiEndpoints.COUPON_MODULE = server.url();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(LoginActivity.class, nextActivity());
        new StartLoginTest.Login(null).as("zhangsan", "123456");
        assertEquals(FragmentMainActivity.class, nextActivity());
        for (int i = 0; i < 3 && waitFor(() -> ConnectionManager.getInstance().isConnected()) == null; i++) ; // the first TLS set-up is slow
        assertTrue(ConnectionManager.getInstance().isConnected());
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(null, null, null);
        peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCustomSSLContext(ssl)
                .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier()).setServiceName("127.0.0.1")
                .setHost("127.0.0.1").setPort(SIXmppAccout.port).setUsernameAndPassword(LISI, "lisi2024").setResource("pc").build());
        peer.addAsyncStanzaListener(s -> peerGot.add((Message) s), s -> s instanceof Message);
        peer.connect();
        peer.login();
    }

    @After
    public void logout() throws Exception {
        unnamed.DatabaseHelper.getInstance().getDatabase(AccountManager.getInstance().getUserId()).execSQL("delete from member");
        unnamed.DatabaseHelper.getInstance().getDatabase(AccountManager.getInstance().getUserId()).execSQL("delete from nickname");
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(unnamed.ContactNameCache.class, "names")).clear();
        IMDataDB.getInstance().group_deleteGroup("g1");
        PayTask.answerPaid(false);
        AuthTask.setAuthorized(null);
        ChatDataCleaner.releaseClient();
        ConnectionManager.getInstance().logout(true, null);
        if (peer != null) peer.disconnect();
        if (xmpp != null) xmpp.stop();
        SIXmppAccout.port = 5222;
    }

    /** Li Si's group g1: he invites Zhang San and Wang Wu; the app learns of it over IM. The colleagues are in the synced contacts. */
    void group() throws Exception {
        contacts();
        for (String who : new String[]{WANGWU, ME}) { // Wang Wu first: the app's member query on its invite finds him
            MultiUserChatManager.getInstanceFor(peer).getMultiUserChat("g1@conference.127.0.0.1").invite(who + "@127.0.0.1", "");
        }
        assertNotNull(waitFor(() -> IMDataDB.getInstance().getGroupById("g1") != null
                && IMDataDB.getInstance().getGroupById("g1").getAllMembers().size() == 3));
        idleFor(500);
    }

    /** The company's contacts as the contacts sync leaves them. */
    static void contacts() {
        String[][] people = {{"张三", ME}, {"李四", LISI}, {"王五", WANGWU}};
        for (String[] p : people) {
            unnamed.DatabaseHelper.getInstance().getDatabase(AccountManager.getInstance().getUserId())
                    .execSQL("insert into member (name, mobile, enter_code, hide) values (?, ?, 'E100', '0')", p);
        }
    }

    String peerWaitsFor(String part) throws Exception {
        for (Message m; (m = peerGot.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.getBody() != null && m.getBody().contains(part)) {
                return m.getBody();
            }
        }
        throw new AssertionError("no message with " + part);
    }

    /** A packet that Li Si's app sent and paid (the coupon module's own calls). */
    JSONObject sentByLisi(String type, String amtType, String total, int num, String toType, String toId, String receivers) throws Exception {
        JSONObject biz = new JSONObject().put("amt_type", amtType).put("total_num", String.valueOf(num)).put("coupon_recv", receivers)
                .put("ntfy_recv", new JSONObject().put("to_type", toType).put("to_id", toId)).put("coupon_type", type)
                .put("title", "t").put("wishing", "from Li Si");
        JSONObject order = lucky.handle("creat_oncon_order", new JSONObject().put("oncon_userid", "u1002")
                .put("total_amount", total).put("oncon_bizinfo", biz));
        String orderNo = order.getJSONObject("order_info").getString("order_no");
        String res = new JSONObject().put("resultStatus", "9000").put("result", new JSONObject().put("alipay_trade_app_pay_response",
                new JSONObject().put("out_trade_no", orderNo)).toString()).toString();
        assertEquals("0", lucky.handle("plat_impl_res_signcheck", new JSONObject().put("sign_biz_type", "2")
                .put("plat_impl_res", java.util.Base64.getEncoder().encodeToString(res.getBytes("UTF-8")))).getString("status"));
        return lucky.coupons.get(order.getJSONObject("biz_res").getString("couponid"));
    }

    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static BigDecimal sum(JSONArray shares) throws Exception {
        BigDecimal s = BigDecimal.ZERO;
        for (int i = 0; i < shares.length(); i++) s = s.add(new BigDecimal(shares.getString(i)));
        return s;
    }

    /** The screen that a chat's lucky-packet entry opens, as its intent. */
    static Intent packetEntry(Activity chat) {
        chat.findViewById(R.id.im_message__more).performClick();
        chat.findViewById(R.id.im_message__luckypacket).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    /** The group packet's random page, from the group chat's entry: 0.05 for 6 is refused; 1.00 for 3 is ordered, paid, checked, split in 3, and its notice reaches the group. */
    @Test
    public void groupLuckyPacketIsPaidSplitAndAnnounced() throws Exception {
        group();
        Intent entry = packetEntry(Robolectric.buildActivity(com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity.class,
                new Intent().putExtra("data", "g1")).setup().get());
        assertEquals(LuckyPacketGroupActivity.class.getName(), entry.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LuckyPacketGroupActivity.class, entry).setup().get();
        LuckyPacketView page = find(screen.getWindow().getDecorView(), LuckyPacketView.class);
        assertNotNull(waitFor(() -> ((TextView) page.findViewById(R.id.member_count_memo)).getText().toString()
                .equals(app.getString(R.string.luckypacket_members_count, "3"))));
        type(page, R.id.number, "6");
        type(page, R.id.money, "0.05");
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.luckypacket_please_set_money_enough), ShadowToast.getTextOfLatestToast());
        type(page, R.id.number, "3");
        type(page, R.id.money, "1.00");
        type(page, R.id.memo, "Happy new year");
        PayTask.answerPaid(true);
        page.findViewById(R.id.submit).performClick();
        assertNotNull(waitFor(screen::isFinishing));
        JSONObject c = lucky.coupons.values().iterator().next();
        assertTrue(c.getBoolean("paid"));
        assertEquals("1.00", c.getString("total_amount"));
        assertEquals("g1", c.getString("to_id"));
        assertEquals(3, c.getJSONArray("shares").length());
        assertEquals(new BigDecimal("1.00"), sum(c.getJSONArray("shares")));
        assertTrue(peerWaitsFor("subtype=9").contains("couponid=" + c.getString("couponid") + "|||"));
        assertNotNull(waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById("g1", lucky.notices.get(0)) != null));
    }

    /** The group packet's exclusive page with the member picker: Wang Wu is picked by search (not oneself), 2.00 a head goes to him alone. */
    @Test
    public void exclusivePacketGoesToThePickedMember() throws Exception {
        group();
        LuckyPacketGroupActivity screen = Robolectric.buildActivity(LuckyPacketGroupActivity.class,
                new Intent(app, LuckyPacketGroupActivity.class).putExtra("data", "g1")).setup().get();
        SpecialPacketView page = find(screen.getWindow().getDecorView(), SpecialPacketView.class);
        idleFor(500);
        page.findViewById(R.id.receiver_layout).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(3, ((List<?>) pick.getSerializableExtra("members")).size());
        GroupMemberListActivity picker = Robolectric.buildActivity(GroupMemberListActivity.class, pick).setup().get();
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.recy);
        for (String who : new String[]{"张三", "王五"}) {
            find(picker.getWindow().getDecorView(), SearchBar.class).searchEdit.setText(who);
            RecyclerView.ViewHolder row = waitFor(() -> {
                found.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                found.layout(0, 0, 480, 800);
                return found.getAdapter() != null && found.getAdapter().getItemCount() == 1 ? found.findViewHolderForAdapterPosition(0) : null;
            });
            row.itemView.performClick();
        }
        picker.findViewById(R.id.common_title_TV_right).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(java.util.Collections.singleton(WANGWU), ((HashMap<String, ContactItem>) picked.getSerializableExtra("selected")).keySet());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        type(page, R.id.money, "2.00");
        PayTask.answerPaid(true);
        page.findViewById(R.id.submit).performClick();
        assertNotNull(waitFor(screen::isFinishing));
        JSONObject c = lucky.coupons.values().iterator().next();
        assertEquals("2", c.getString("coupon_type"));
        assertEquals("2.00", c.getString("total_amount"));
        assertEquals(WANGWU, c.getJSONArray("receivers").join(",").replace("\"", ""));
    }

    /** From the chat with Li Si's entry: unpaid (the pay stand-in's default) nothing is sent and the screen stays; paid, Li Si gets the packet. */
    @Test
    public void personPacketIsSentOnlyWhenPaid() throws Exception {
        unnamed.ChatOpener.open(app, LISI);
        Intent entry = packetEntry(Robolectric.buildActivity(com.ralreno.oncon.app.im.ui.IMMessageListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get());
        assertEquals(LuckyPacketPersonActivity.class.getName(), entry.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LuckyPacketPersonActivity.class, entry).setup().get();
        View page = screen.findViewById(R.id.packet);
        type(page, R.id.money, "0.88");
        page.findViewById(R.id.submit).performClick();
        assertNotNull(waitFor(() -> lucky.coupons.size() == 1));
        for (int i = 0; i < 40; i++, Thread.sleep(50)) idleFor(50); // the pay stand-in answers on a thread of its own
        assertFalse(screen.isFinishing());
        assertFalse(lucky.coupons.values().iterator().next().getBoolean("paid"));
        PayTask.answerPaid(true);
        page.findViewById(R.id.submit).performClick();
        assertNotNull(waitFor(screen::isFinishing));
        JSONObject c = (JSONObject) lucky.coupons.values().toArray()[1];
        assertTrue(c.getBoolean("paid"));
        assertEquals(LISI, c.getJSONArray("receivers").join(",").replace("\"", ""));
        assertTrue(peerWaitsFor("subtype=9").contains("coupon_amount=0.88"));
    }

    /** The amount field: a pasted "1.5" after "2.3" is refused; a selected amount is overwritten by the typed digit. */
    @Test
    public void amountFieldRefusesASecondDotAndOverwritesASelection() throws Exception {
        Activity screen = Robolectric.buildActivity(LuckyPacketPersonActivity.class,
                new Intent(app, LuckyPacketPersonActivity.class).putExtra("data", LISI)).setup().get();
        EditText money = screen.findViewById(R.id.money);
        money.setText("2.3");
        money.getText().insert(3, "1.5");
        assertEquals("2.3", money.getText().toString());
        money.setText("12");
        money.getText().replace(0, 2, "5");
        assertEquals("5", money.getText().toString());
    }

    /** Li Si's exclusive packet notice comes over IM; the open chat with him pops it up; the popup opens the packet, the bound account is synced, the grab pays 5.00, the detail shows it; tapped again it opens the detail only. */
    @Test
    public void specialPacketNoticeOpensAndGrabsOnce() throws Exception {
        BlockingQueue<LuckyPackeSendMessage> notices = new LinkedBlockingQueue<LuckyPackeSendMessage>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                notices.add((LuckyPackeSendMessage) i.getSerializableExtra("message"));
            }
        }, new IntentFilter(LuckyPacketManager.ACTION_SEND), Context.RECEIVER_NOT_EXPORTED);
        lucky.bound.put("u1001", "2088000000000001");
        unnamed.ChatOpener.open(app, LISI);
        Activity chat = Robolectric.buildActivity(com.ralreno.oncon.app.im.ui.IMMessageListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        JSONObject c = sentByLisi("2", "2", "5.00", 1, "0", ME, ME);
        LuckyPackeSendMessage notice = waitFor(notices::poll);
        View popup = waitFor(() -> lastWindow(chat).findViewById(R.id.pop_layout) != null ? lastWindow(chat) : null);
        assertEquals("5.00" + app.getString(R.string.luckypacket_yuan), ((TextView) popup.findViewById(R.id.money)).getText());
        popup.findViewById(R.id.pop_layout).performClick();
        View open = waitFor(() -> lastWindow(chat).findViewById(R.id.open));
        open.performClick();
        Intent detail = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(PacketDetailSpecialActivity.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(PacketDetailSpecialActivity.class, detail).setup().get();
        assertEquals("5.00" + app.getString(R.string.luckypacket_yuan), ((TextView) shown.findViewById(R.id.amount)).getText());
        assertEquals(new BigDecimal("5.00"), lucky.balances.get("2088000000000001"));
        assertTrue(peerWaitsFor("subtype=10").contains("coupon_payto=" + ME));
        LuckyPacketPopup2 again = new LuckyPacketPopup2(chat); // tapped again: taken, so straight to the detail
        again.bindMessage(notice);
        again.getContentView().findViewById(R.id.pop_layout).performClick();
        Intent detail2 = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(PacketDetailSpecialActivity.class.getName(), detail2.getComponent().getClassName());
        assertEquals(1, c.getJSONArray("payto").length());
    }

    /** From the chat: Li Si's packet message comes over IM into the conversation; a tap on its row opens the packet popup, whose open grabs it and shows the detail. */
    @Test
    public void packetRowInChatOpensThePacket() throws Exception {
        lucky.bound.put("u1001", "2088000000000001");
        sentByLisi("2", "2", "3.00", 1, "0", ME, ME);
        assertNotNull(waitFor(() -> !IMDataDB.getInstance().queryMessagesOfThread(LISI).isEmpty()));
        unnamed.ChatOpener.open(app, LISI);
        Activity chat = Robolectric.buildActivity(com.ralreno.oncon.app.im.ui.IMMessageListActivity.class,
                waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
        ChatTest.row(chat, 0).findViewById(R.id.luckypacket).performClick();
        View open = waitFor(() -> lastWindow(chat).findViewById(R.id.open));
        open.performClick();
        Intent detail = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(PacketDetailSpecialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(new BigDecimal("3.00"), lucky.balances.get("2088000000000001"));
    }

    static View lastWindow(Activity a) {
        List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews();
        return views.isEmpty() ? new View(a) : views.get(views.size() - 1);
    }

    /** Cancelled Alipay auth binds nothing; an authorized one is reported, stored and shown. */
    @Test
    public void bindAlipayAccount() throws Exception {
        Activity screen = Robolectric.buildActivity(MyPacketActivity.class).setup().get();
        idleFor(1000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bind_layout).getVisibility());
        screen.findViewById(R.id.bind).performClick();
        idleFor(1500);
        assertTrue(lucky.bound.isEmpty());
        AuthTask.setAuthorized("2088000000000009");
        screen.findViewById(R.id.bind).performClick();
        assertNotNull(waitFor(() -> screen.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE));
        assertEquals("2088000000000009", ((TextView) screen.findViewById(R.id.account)).getText().toString());
        assertEquals("2088000000000009", lucky.bound.get("u1001"));
    }

    /** The me tab's entry opens my packets: my nickname, received packets, and the sent ones page by page. */
    @Test
    public void myPacketsFromTheMeTab() throws Exception {
        contacts();
        new NicknameDao(AccountManager.getInstance().getUserId()).saveNickname(ME, "Boss Zhang");
        lucky.bound.put("u1001", "2088000000000001");
        lucky.bound.put("u1002", "2088000000000002");
        JSONObject got = sentByLisi("1", "1", "3.00", 2, "0", ME, "");
        lucky.handle("coupon_disburse", new JSONObject().put("oncon_userid", "u1001").put("couponid", got.getString("couponid"))
                .put("order_no", got.getString("order_no")).put("coupon_recv", ME));
        for (int i = 0; i < 12; i++) {
            JSONObject order = lucky.handle("creat_oncon_order", new JSONObject().put("oncon_userid", "u1001").put("total_amount", "1.00")
                    .put("oncon_bizinfo", new JSONObject().put("amt_type", "1").put("total_num", "1").put("coupon_type", "1").put("title", "p" + i)));
            lucky.coupons.get(order.getJSONObject("biz_res").getString("couponid")).put("paid", true);
        }
        MyApplication.getInstance().preferences.setMeDataTime(System.currentTimeMillis()); // the me menu is fresh: its built-in items
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        tap(main.getWindow().getDecorView(), main.getString(R.string.tab_me));
        idleFor(10);
        ListView menu = (ListView) main.findViewById(R.id.more_listview);
        assertNotNull(waitFor(() -> menu.getAdapter() != null));
        int at = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof unnamed.AppInfo && "oncon/me/luckypacket".equals(((unnamed.AppInfo) item).appId)) at = i;
        }
        menu.performItemClick(null, at, at);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyPacketActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MyPacketActivity.class, next).setup().get();
        assertEquals("Boss Zhang", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        MyPacketView received = find(screen.getWindow().getDecorView(), MyReceivedPacketView.class);
        assertNotNull(waitFor(() -> received.adapter.packets.size() == 1));
        assertEquals("李四", ((TextView) received.adapter.getView(0, null, null).findViewById(R.id.name)).getText().toString());
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        MyPacketView sent = find(screen.getWindow().getDecorView(), MySendPacketView.class);
        assertNotNull(waitFor(() -> sent.adapter.packets.size() == 10));
        ListView rows = sent.listView.getRefreshableView();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 20000);
        assertNotNull(waitFor(() -> sent.adapter.packets.size() == 12));
        screen.findViewById(R.id.common_title_TV_right).performClick();
        assertEquals(unnamed.AppConstants.HELP_URL, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }
}
