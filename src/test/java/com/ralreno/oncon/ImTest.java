package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.XmppServer;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import java.security.SecureRandom;
import java.util.ArrayList;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AppLifecycleManager;
import unnamed.ChatDataCleaner;

/** The IM core against the XMPP server stand-in: the app logs in as Zhang San (13800000001); Li Si (13800000002) is another client. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends FlowTest {
    static final String ME = "13800000001", PEER = "13800000002";
    XmppServer xmpp;
    final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
    final BlockingQueue<SIXmppMessage> received = new LinkedBlockingQueue<SIXmppMessage>();
    XMPPTCPConnection peer;
    final BlockingQueue<Message> peerGot = new LinkedBlockingQueue<Message>();

    @Before
    public void startXmppAndLogin() throws Exception {
        xmpp = startXmpp();
        ListenerManager.getInstance().getmConnectionListeners().add(statuses::add);
        ChatDataCleaner.getClient().addReceivedMessageListener(new SIXmppReceiveMessageListener() {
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
        ChatDataCleaner.releaseClient();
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

    Message peerWaitsFor(String bodyStart) throws Exception {
        for (Message m; (m = peerGot.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.getBody() != null && m.getBody().startsWith(bodyStart)) {
                return m;
            }
        }
        throw new AssertionError("no message " + bodyStart);
    }

    /** J-xmpp-connection: login connects as the logged-in user (connecting, then connected); logout disconnects. */
    @Test
    public void loginConnectsAndLogoutDisconnects() throws Exception {
        assertEquals(ME, ConnectionManager.getInstance().getUsername());
        assertEquals(2, (int) statuses.get(0));
        assertEquals(0, (int) statuses.get(statuses.size() - 1));
        AppLifecycleManager.logoutInBackground(app, null);
        assertNotNull(waitFor(() -> !ConnectionManager.getInstance().isConnected()));
    }

    /** J-im-incoming-chat, J-xmpp-inbound-dispatch, J-im-dispatch: Li Si's message is stored, told to the app, and its sender hears it arrived. */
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
}
