package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.XmppServer;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.MyCollectionsActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.widget.MsgImageView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.concurrent.BlockingQueue;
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
import org.robolectric.shadows.ShadowDialog;
import unnamed.AccountManager;
import unnamed.ChatDataCleaner;
import unnamed.ChatOpener;
import unnamed.CollectionDao;

/** Chat screens and message rows: Zhang San (13800000001) is logged in over the XMPP stand-in; Li Si (13800000002) is the other user. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends FlowTest {
    static final String ME = "13800000001", PEER = "13800000002";
    XmppServer xmpp;
    XMPPTCPConnection peer;
    final BlockingQueue<Message> peerGot = new LinkedBlockingQueue<Message>();

    @Before
    public void startXmppAndLogin() throws Exception {
        xmpp = startXmpp();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(LoginActivity.class, nextActivity());
        new StartLoginTest.Login(null).as("zhangsan", "123456");
        assertEquals(FragmentMainActivity.class, nextActivity());
        assertNotNull(waitFor(() -> ConnectionManager.getInstance().isConnected()));
    }

    @After
    public void logoutAndStopXmpp() throws Exception {
        ChatDataCleaner.releaseClient();
        ConnectionManager.getInstance().logout(true, null);
        if (peer != null) {
            peer.disconnect();
        }
        xmpp.stop();
    }

    /** Li Si on another device of the same server. */
    void peerLogsIn() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(null, null, new SecureRandom());
        peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCustomSSLContext(ssl)
                .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .setServiceName("127.0.0.1").setHost("127.0.0.1").setPort(5222)
                .setUsernameAndPassword(PEER, "lisi2024").setResource("pc").build());
        peer.addAsyncStanzaListener(s -> peerGot.add((Message) s), s -> s instanceof Message);
        peer.connect();
        peer.login();
    }

    void peerSends(String body) throws Exception {
        Message m = new Message(ME + "@127.0.0.1", Message.Type.chat);
        m.setBody(body);
        peer.sendStanza(m);
    }

    Message peerWaitsFor(String bodyStart) throws Exception {
        for (Message m; (m = peerGot.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.getBody() != null && m.getBody().startsWith(bodyStart)) {
                return m;
            }
        }
        throw new AssertionError("no message " + bodyStart);
    }

    /** The conversation with Li Si, opened the way a contact opens it (ChatOpener). */
    IMMessageListActivity openChat() throws Exception {
        ChatOpener.open(app, PEER);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IMMessageListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IMMessageListActivity.class, intent).setup().get();
    }

    static View row(Activity chat, int position) {
        ListView list = chat.findViewById(R.id.im_message__list);
        return list.getAdapter().getView(position, null, list);
    }

    static int rows(Activity chat) {
        return ((ListView) chat.findViewById(R.id.im_message__list)).getAdapter().getCount();
    }

    /** J-chat-list, J-msg-text: Li Si's message shows up in the open conversation; a typed text is shown, sent to him and confirmed by the server. */
    @Test
    public void conversationShowsReceivedAndSendsText() throws Exception {
        peerLogsIn();
        IMMessageListActivity chat = openChat();
        peerSends("hello from Li Si");
        assertNotNull(waitFor(() -> rows(chat) == 1));
        assertEquals("hello from Li Si", ((TextView) row(chat, 0).findViewById(R.id.text)).getText().toString());

        ((EditText) chat.findViewById(R.id.im_message__edit)).setText("hi Li Si");
        chat.findViewById(R.id.im_message__send).performClick();
        assertEquals(2, rows(chat));
        assertEquals("hi Li Si", ((TextView) row(chat, 1).findViewById(R.id.text)).getText().toString());
        Message got = peerWaitsFor("hi Li Si");
        assertEquals(ME, got.getFrom().split("@")[0]);
        assertNotNull(waitFor(() -> IMDataDB.getInstance().queryMessageOfThreadById(PEER, got.getStanzaId()).status
                == SIXmppMessage.SendStatus.STATUS_SENT));
    }

    /** J-msg-image-video: a picked picture goes to the file server and to Li Si as its file id; his picture shows, its thumbnail fetched from the file server into the temp folder. */
    @Test
    public void picturesAreSentAndReceivedThroughTheFileServer() throws Exception {
        peerLogsIn();
        IMMessageListActivity chat = openChat();
        File picture = new File(app.getCacheDir(), "sunset.png");
        Files.copy(Paths.get("stubs/backend/lib_head.png"), picture.toPath());
        chat.findViewById(R.id.im_message__picture).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String body = peerWaitsFor("m1_file_msg@@@ralreno-oncon@@@v1.0").getBody();
        String fileId = OnconIMMessage.parseExtMsg(body).get("smallfileid");
        assertEquals("group1/M00/", fileId.substring(0, 11));

        peerSends(body);
        assertNotNull(waitFor(() -> rows(chat) == 2));
        MsgImageView image = row(chat, 1).findViewById(R.id.image);
        assertNotNull(image);
        assertNotNull(waitFor(() -> new File(IMDataDB.FILE_TEMP_DIC + fileId).length() > 0));
    }

    static SIXmppMessage message(String id, SIXmppMessage.ContentType type, String text) {
        SIXmppMessage m = new SIXmppMessage();
        m.id = id;
        m.from = PEER;
        m.contentType = type;
        m.textContent = text;
        m.time = System.currentTimeMillis();
        return m;
    }

    /** J-collections: collected items list newest first; a long press deletes one, then clears all. */
    @Test
    public void collectionsListNewestFirstDeleteAndClear() throws Exception {
        CollectionDao dao = new CollectionDao(AccountManager.getInstance().getUserId());
        dao.saveMessage(PEER, false, message("m1", SIXmppMessage.ContentType.TYPE_TEXT, "see you at six"));
        Thread.sleep(5);
        dao.saveMessage("", false, message("m2", SIXmppMessage.ContentType.TYPE_LOC,
                "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=2|||coor=bd09ll|||long=116.39|||lat=39.9|||loc=Tiananmen"));
        MyCollectionsActivity screen = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mycoll_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tiananmen", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());
        assertEquals("see you at six", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.content)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("m1", dao.getAllMessages().get(0).onconId);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(0, dao.getAllMessages().size());
        assertEquals(0, list.getAdapter().getCount());
    }
}
