package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import backend.XmppServer;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppPresence;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessageFromTxt;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.data.RosterData;
import com.ralreno.oncon.api.core.im.dealer.PingThread;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.LuckyPacketManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.service.MyJobService;
import com.ralreno.oncon.service.MyService;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import unnamed.AppLifecycleManager;
import unnamed.ChatDataCleaner;
import unnamed.ContactNameCache;
import unnamed.GroupInfo;
import unnamed.ImMessageUtils;
import unnamed.MessageSaveTask;

/** The IM core against the XMPP server stand-in: the app logs in as Zhang San (13800000001); Li Si (13800000002) is another client. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends FlowTest {
    static final String ME = "13800000001", PEER = "13800000002";
    XmppServer xmpp;
    final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
    final BlockingQueue<SIXmppMessage> received = new LinkedBlockingQueue<SIXmppMessage>();
    XMPPTCPConnection peer;
    ServiceController<MyService> service;
    final BlockingQueue<Message> peerGot = new LinkedBlockingQueue<Message>();

    @Before
    public void startXmppAndLogin() throws Exception {
        xmpp = startXmpp();
        ListenerManager.getInstance().getmConnectionListeners().add(statuses::add);
        ListenerManager.getInstance().getmReceiveMessageListeners().add(new SIXmppReceiveMessageListener() {
            public void receiveMessage(String threadId, SIXmppMessage message) {
                received.add(message);
            }

            public void viewMessage(String threadId, ArrayList<SIXmppMessage> messages) {
            }
        });
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(LoginActivity.class, nextActivity());
        new StartLoginTest.Login(null).as("zhangsan", "123456");
        assertEquals(FragmentMainActivity.class, nextActivity());
        assertNotNull(waitFor(() -> ConnectionManager.getInstance().isConnected()));
    }

    @After
    public void logoutAndStopXmpp() throws Exception {
        ListenerManager.getInstance().getmConnectionListeners().clear();
        ListenerManager.getInstance().getmReceiveMessageListeners().clear();
        if (service != null) {
            service.destroy();
        }
        ChatDataCleaner.releaseClient();
        waitFor(() -> ConnectionManager.getInstance().getConnection() == null);
        Thread.sleep(300);
        ConnectionManager.getInstance().logout(true, null);
        if (peer != null) {
            peer.disconnect();
        }
        xmpp.stop();
    }

    /** Li Si's client: another device on the same server. */
    XMPPTCPConnection peer(String user, String password) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(null, null, new SecureRandom());
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCustomSSLContext(ssl)
                .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .setServiceName("127.0.0.1").setHost("127.0.0.1").setPort(5222)
                .setUsernameAndPassword(user, password).setResource("pc").build());
        c.addAsyncStanzaListener(s -> peerGot.add((Message) s), s -> s instanceof Message);
        c.connect();
        c.login();
        return c;
    }

    /** The next message the app tells its listeners of that starts with the text (or is of that type). */
    SIXmppMessage told(Object textStartOrType) throws Exception {
        for (SIXmppMessage m; (m = received.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.textContent.startsWith(textStartOrType.toString()) || m.contentType == textStartOrType) {
                return m;
            }
        }
        throw new AssertionError("not told of " + textStartOrType);
    }

    /** The app sends a message as its chat screen does: kept in the thread first, then sent. */
    Message send(String thread, String to, Message.Type type, String body) {
        Message out = new Message(to, type);
        out.setBody(body);
        SIXmppMessage record = new SIXmppMessage();
        record.id = out.getStanzaId();
        record.from = ME;
        record.to = thread;
        record.textContent = body;
        IMDataDB.getInstance().insertMessage(thread, record, false);
        ConnectionManager.getInstance().sendPacket(out);
        return out;
    }

    void waitForStatus(String thread, String id, SendStatus status) throws Exception {
        assertNotNull(status.name(), waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(thread, id).status == status));
    }

    /** The server goes away and comes back; automatic reconnection is off, so only the app's own keepalive can reconnect. */
    void serverRestarts() throws Exception {
        ConnectionManager.getInstance().setReconnectEnabled(false);
        xmpp.stop();
        assertNotNull(waitFor(() -> !ConnectionManager.getInstance().isConnected() && statuses.contains(1)));
        ConnectionManager.getInstance().setReconnectEnabled(false);
        xmpp = startXmpp();
    }

    Message peerWaitsFor(String bodyStart) throws Exception {
        for (Message m; (m = peerGot.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.getBody() != null && m.getBody().startsWith(bodyStart)) {
                return m;
            }
        }
        throw new AssertionError("no message " + bodyStart);
    }

    /** Login connects as the logged-in user (connecting, then connected); logout disconnects. */
    @Test
    public void loginConnectsAndLogoutDisconnects() throws Exception {
        assertEquals(ME, ConnectionManager.getInstance().getUsername());
        assertEquals(2, (int) statuses.get(0));
        assertEquals(0, (int) statuses.get(statuses.size() - 1));
        AppLifecycleManager.logoutInBackground(app, null);
        assertNotNull(waitFor(() -> !ConnectionManager.getInstance().isConnected()));
    }

    /** Li Si's message is stored, told to the app, and its sender hears it arrived. */
    @Test
    public void oneToOneMessageIsStoredNotifiedAndAcknowledged() throws Exception {
        peer = peer(PEER, "lisi2024");
        Message hello = new Message(ME + "@127.0.0.1", Message.Type.chat);
        hello.setBody("hello from Li Si");
        peer.sendStanza(hello);
        SIXmppMessage got = received.poll(10, TimeUnit.SECONDS);
        assertEquals("hello from Li Si", got.textContent);
        assertEquals(PEER, got.from);
        assertNotNull(IMDataDB.getInstance().queryMessageOfThreadById(PEER, hello.getStanzaId()));
        assertEquals(hello.getStanzaId(), peerWaitsFor("server_feedback_client_msg").getStanzaId());
    }

    /** Two users exchange 1:1 messages: the app's message is sent, arrives and is read, as the server's and Li Si's receipts say. */
    @Test
    public void sentMessageFollowsTheReceipts() throws Exception {
        peer = peer(PEER, "lisi2024");
        Message out = send(PEER, PEER + "@127.0.0.1", Message.Type.chat, "hi Li Si");
        Message got = peerWaitsFor("hi Li Si");
        waitForStatus(PEER, out.getStanzaId(), SendStatus.STATUS_SENT);
        Message ack = new Message(got.getFrom(), Message.Type.chat);
        ack.setStanzaId(got.getStanzaId());
        ack.setBody("m1_feedback_msg@@@ralreno-oncon@@@v1.0");
        peer.sendStanza(ack);
        waitForStatus(PEER, out.getStanzaId(), SendStatus.STATUS_ARRIVED);
        Message read = new Message(got.getFrom(), Message.Type.chat);
        read.setStanzaId(got.getStanzaId());
        read.setBody("server_feedback_client_msg@@@ralreno-oncon@@@v1.0|||subtype=1");
        peer.sendStanza(read);
        waitForStatus(PEER, out.getStanzaId(), SendStatus.STATUS_READED);
    }

    /** A picture's body built by the app comes back from Li Si and is read into the same picture, with the server's extensions. */
    @Test
    public void pictureBodyGoesBothWays() throws Exception {
        peer = peer(PEER, "lisi2024");
        SIXmppMessage picture = new SIXmppMessage();
        picture.contentType = ContentType.TYPE_IMAGE;
        picture.imageFileId = "group1/M00/00/01/photo.jpg";
        picture.thumbnailFileId = "group1/M00/00/01/photo_s.jpg";
        picture.imageName = "photo.jpg";
        picture.imageFileSize = 2048;
        send(PEER, PEER + "@127.0.0.1", Message.Type.chat, OnconIMMessage.genMsgBody(picture));
        Message back = new Message(ME + "@127.0.0.1", Message.Type.chat);
        back.setBody(peerWaitsFor("m1_file_msg").getBody());
        peer.sendStanza(back);
        SIXmppMessage got = told(ContentType.TYPE_IMAGE);
        assertEquals(ContentType.TYPE_IMAGE, got.contentType);
        assertEquals(picture.imageFileId, got.imageFileId);
        assertEquals(2048, got.imageFileSize);
        assertEquals("1", got.onconActive);
        assertEquals("0", got.onconArrived);
    }

    /** Group management and a group message both ways: invited by 900, the app joins, stores the members, keeps the subject set while it asked for them, talks and leaves when kicked. */
    @Test
    public void groupInviteMessagesSubjectAndKick() throws Exception {
        peer = peer(PEER, "lisi2024");
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat("g1@conference.127.0.0.1");
        room.join(PEER + "_pc");
        xmpp.holdMemberQueries();
        room.invite(ME + "@127.0.0.1", "");
        // the subject is stored while the app's member query waits for the server's answer
        assertNotNull(waitFor(() -> xmpp.heldMemberQueries() == 1));
        room.changeSubject("Trek Club");
        assertNotNull(waitFor(() -> "Trek Club".equals(IMDataDB.getInstance().getGroupById("g1").name)));
        xmpp.releaseMemberQueries();
        assertNotNull(waitFor(() -> {
            GroupInfo g = IMDataDB.getInstance().getGroupById("g1");
            return g != null && g.owners.equals(Arrays.asList(PEER)) && g.members.equals(Arrays.asList(ME));
        }));
        assertEquals("Trek Club", IMDataDB.getInstance().getGroupById("g1").name);
        assertNotNull(waitFor(() -> room.getOccupantsCount() == 2));
        room.sendMessage("hi group");
        SIXmppMessage got = told("hi group");
        assertEquals(PEER, got.from);
        assertEquals(SIXmppThreadInfo.Type.GROUP, got.chatType);
        Message out = send("g1", "g1@conference.127.0.0.1", Message.Type.groupchat, "hi all");
        assertEquals("hi all", peerWaitsFor("hi all").getBody());
        waitForStatus("g1", out.getStanzaId(), SendStatus.STATUS_ARRIVED);
        room.revokeMembership(ME + "@127.0.0.1");
        assertNotNull(waitFor(() -> IMDataDB.getInstance().getGroupById("g1") == null));
        assertNotNull(waitFor(() -> room.getOccupantsCount() == 1));
    }

    /** The previews and notices the app shows for what it received. */
    @Test
    public void previewsOfTextAndGroupNotice() throws Exception {
        peer = peer(PEER, "lisi2024");
        Message hello = new Message(ME + "@127.0.0.1", Message.Type.chat);
        hello.setBody("see you at 10");
        peer.sendStanza(hello);
        ContactNameCache names = new ContactNameCache(app);
        assertEquals("see you at 10", ImMessageUtils.buildMessagePreview(told("see you"), names, false).toString());
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat("g2@conference.127.0.0.1");
        room.join(PEER + "_pc");
        room.invite(ME + "@127.0.0.1", "");
        String notice = ImMessageUtils.buildGroupChangeText(told("m1_chatroom_msg"), names);
        assertTrue(notice, notice.contains(app.getString(R.string.you)));
    }

    /** The 901 notice of a packet Li Si sent lands in Li Si's thread and is told to the packet screens. */
    @Test
    public void luckyPacketNoticeIsStoredAndBroadcast() throws Exception {
        String id = xmpp.notice("901", ME, "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=1001|||subtype=9|||couponid=c1|||coupon_type=1"
                + "|||title=Best wishes|||coupon_sender=" + PEER + "|||ntfy_recv_type=0|||ntfy_recv=" + ME);
        told(ContentType.TYPE_LUCKY_PACKET_SEND);
        SIXmppMessage stored = IMDataDB.getInstance().queryMessageOfThreadById(PEER, id);
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, stored.sourceType);
        Intent told = waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> LuckyPacketManager.ACTION_SEND.equals(i.getAction())).findFirst().orElse(null));
        assertEquals("c1", ((LuckyPackeSendMessage) told.getSerializableExtra("message")).couponid);
    }

    /** The 901 notice that Li Si took the user's own packet lands in Li Si's thread as the user's own message. */
    @Test
    public void ownPacketTakenNoticeIsStoredAsSent() throws Exception {
        String id = xmpp.notice("901", ME, "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=1001|||subtype=10|||couponid=c3|||coupon_type=1"
                + "|||coupon_payto=" + PEER + "|||coupon_sender=" + ME + "|||ntfy_recv_type=0|||ntfy_recv=" + PEER);
        SIXmppMessage stored = waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, id));
        assertEquals(SIXmppMessage.SourceType.SEND_MESSAGE, stored.sourceType);
    }

    /** The server's records are stored once, a packet record in its packet thread at the record's time. */
    @Test
    public void historyRecordsAreImportedOnce() throws Exception {
        MessageForTxtFile record = new MessageForTxtFile();
        record.from = "901";
        record.to = ME;
        record.messageId = "h1";
        record.time = "2024-05-01 10:00:00";
        record.body = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=1001|||subtype=10|||couponid=c2|||coupon_sender=" + ME
                + "|||ntfy_recv_type=0|||ntfy_recv=" + PEER;
        new MessageSaveTask(Arrays.asList(record)).run();
        SIXmppMessage stored = IMDataDB.getInstance().queryMessageOfThreadById(PEER, "h1");
        assertEquals(ContentType.TYPE_LUCKY_PACKET_RECEIVE, stored.contentType);
        assertEquals(SIXmppMessage.SourceType.SEND_MESSAGE, stored.sourceType);
        assertEquals(record.getTime(), stored.time);
        assertNull(OnconIMMessageFromTxt.createSIXmppFromTxt(record));
    }

    /** Li Si shows online while his client is connected, offline after. */
    @Test
    public void colleaguePresenceFollowsTheirClient() throws Exception {
        peer = peer(PEER, "lisi2024");
        assertNotNull(waitFor(() -> RosterData.getInstance().getStatus("13800000009;" + PEER) == SIXmppPresence.Status.ONLINE));
        peer.disconnect();
        assertNotNull(waitFor(() -> RosterData.getInstance().getStatus(PEER) == SIXmppPresence.Status.OFFLINE));
    }

    /** The keepalive runs once logged in, logs in again after the server came back, and ends at logout. */
    @Test
    public void keepaliveLogsInAgainAfterTheServerCameBack() throws Exception {
        PingThread ping = waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof PingThread && t.isAlive()).map(t -> (PingThread) t).findFirst().orElse(null));
        serverRestarts();
        ping.interrupt();
        assertNotNull(waitFor(() -> ConnectionManager.getInstance().isConnected()));
        AppLifecycleManager.logoutInBackground(app, null);
        assertNotNull(waitFor(() -> !ping.isAlive()));
    }

    /** After login MyService runs its alarm and job; the alarm's heartbeat reconnects; the job finishes and keeps its process. */
    @Test
    public void heartbeatAlarmReconnectsAndTheJobKeepsRunning() throws Exception {
        Intent start = waitFor(() -> shadowOf(app).getNextStartedService());
        while (!MyService.class.getName().equals(start.getComponent().getClassName())) {
            start = waitFor(() -> shadowOf(app).getNextStartedService());
        }
        service = Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        JobScheduler jobs = (JobScheduler) service.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MyJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        serverRestarts();
        app.sendBroadcast(new Intent("ACTION_MYIM"));
        assertNotNull(waitFor(() -> ConnectionManager.getInstance().isConnected()));
        MyJobService job = Robolectric.buildService(MyJobService.class).create().get();
        assertTrue(job.onStartJob(null));
        idleFor(10);
        assertEquals(MyJobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
