package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.XmppServer;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.IMListFragmentActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.cnf.ui.ConfLiveActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMemMngActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMemberListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import unnamed.AtMessageData;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.app.im.ui.MsgUrgeActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageVideoConfStatusBar;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import unnamed.ContactNameCache;
import com.ralreno.oncon.music.ChooseSongActivity;
import com.ralreno.oncon.music.MusicService;
import com.ralreno.oncon.music.SendMusicActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import unnamed.AudioRouter;
import unnamed.SpannableTextBuilder;
import org.robolectric.shadows.util.DataSource;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

    /** The start: the IM server, then the app from its launcher, logged in as Zhang San. */
    void startXmppAndLogin() throws Exception {
        xmpp = startXmpp();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(LoginActivity.class, nextActivity());
        new StartLoginTest.Login(null).as("zhangsan", "123456");
        assertEquals(FragmentMainActivity.class, nextActivity());
        // a reconnect left from the last test's server may hold the login for a while
        for (int i = 0; i < 3 && waitFor(() -> ConnectionManager.getInstance().isConnected()) == null; i++) {
        }
        assertEquals(true, ConnectionManager.getInstance().isConnected());
        new CollectionDao(AccountManager.getInstance().getUserId()).clearMessages();
        // the IM store outlives a test (a static instance): start each conversation test from an empty one
        IMDataDB.getInstance().getWritableDatabase().delete("im_message", null, null);
        IMDataDB.getInstance().getWritableDatabase().delete("im_group", null, null);
    }

    @After
    public void logoutAndStopXmpp() throws Exception {
        if (xmpp == null) {
            return;
        }
        ChatDataCleaner.releaseClient();
        ConnectionManager.getInstance().logout(true, null);
        // the client's own logout runs on a thread of its own: let it end before the next login
        Thread.sleep(500);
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

    /** Whether a view under root shows the text (e.g. the title bar's title). */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The title bar names Li Si; his message shows up in the open conversation; a typed text is shown, sent to him and confirmed by the server. */
    @Test
    public void conversationShowsReceivedAndSendsText() throws Exception {
        startXmppAndLogin();
        peerLogsIn();
        IMMessageListActivity chat = openChat();
        assertEquals(true, shows(chat.findViewById(R.id.title), new ContactNameCache(app).getDisplayName(PEER)));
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

    /** A picked picture goes to the file server and to Li Si as its file id; his picture shows, its thumbnail fetched from the file server into the temp folder. */
    @Test
    public void picturesAreSentAndReceivedThroughTheFileServer() throws Exception {
        startXmppAndLogin();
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

    /** Collected items list newest first; a long press deletes one, then clears all. */
    @Test
    public void collectionsListNewestFirstDeleteAndClear() throws Exception {
        startXmppAndLogin();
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

    /** A collected file message lists too, under its sender's name. */
    @Test
    public void collectionsListAFileMessage() throws Exception {
        startXmppAndLogin();
        new CollectionDao(AccountManager.getInstance().getUserId()).saveMessage(PEER, false, message("f1", SIXmppMessage.ContentType.TYPE_FILE,
                "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=8|||url=group1/M00/plan.pdf|||name=plan.pdf|||size=2048"));
        MyCollectionsActivity screen = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mycoll_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(new ContactNameCache(app).getDisplayName(PEER),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
    }

    static SIXmppMessage received(String id, SIXmppMessage.ContentType type, String text, long time) {
        SIXmppMessage m = message(id, type, text);
        m.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        m.time = time;
        return m;
    }

    /**
     * The message list opens the conversation, whose rows draw each kind through its widget; the
     * cards' taps open the page, the live conference, the urge screen and the news.
     */
    @Test
    public void messageListOpensConversationWithCardRows() throws Exception {
        startXmppAndLogin();
        long t = System.currentTimeMillis() - 60000;
        IMDataDB.getInstance().insertMessage(PEER, received("c1", SIXmppMessage.ContentType.TYPE_LINK_MSG,
                "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=13|||title=Release notes|||desc=What is new|||link=http://127.0.0.1:1/notes", t), true);
        IMDataDB.getInstance().insertMessage(PEER, received("c2", SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE,
                "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=30|||couponid=77|||coupon_type=1|||title=Lunch money", t + 1), true);
        IMDataDB.getInstance().insertMessage(PEER, received("c3", SIXmppMessage.ContentType.TYPE_TEXT,
                "join us http://127.0.0.1/1b5764c3687efbdf?roomid=v5001", t + 2), true);
        SIXmppMessage mine = message("c4", SIXmppMessage.ContentType.TYPE_TEXT, "are you there?");
        mine.from = ME;
        mine.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        mine.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        mine.time = t + 3;
        IMDataDB.getInstance().insertMessage(PEER, mine, false);
        IMDataDB.getInstance().insertMessage(PEER, received("c5", SIXmppMessage.ContentType.TYPE_IMAGE_TEXT,
                "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=20|||title=Weekly news|||brief=All the news|||detail_url=http://127.0.0.1:1/news", t + 4), true);

        Activity conversations = Robolectric.buildActivity(IMListFragmentActivity.class).setup().get();
        ListView threads = conversations.findViewById(R.id.im_list);
        assertEquals(1, threads.getAdapter().getCount());
        View thread = threads.getAdapter().getView(0, null, threads);
        assertEquals("[" + app.getString(R.string.image_text) + "]", ((TextView) thread.findViewById(android.R.id.text2)).getText().toString());
        threads.performItemClick(thread, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PEER, open.getStringExtra("data"));
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class, open).setup().get();
        assertEquals(5, rows(chat));

        View link = row(chat, 0).findViewById(R.id.link);
        assertEquals("Release notes", ((TextView) link.findViewById(R.id.title)).getText().toString());
        link.findViewById(R.id.content).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/notes", page.getStringExtra("url"));

        View noti = row(chat, 1).findViewById(R.id.luckypacketnoti);
        assertEquals(app.getString(R.string.luckypacket_overtime_msg, "Lunch money"), ((TextView) noti.findViewById(R.id.msg)).getText().toString());

        View[] card = { row(chat, 2).findViewById(R.id.videoconf) };
        assertNotNull(waitFor(() -> ((TextView) (card[0] = row(chat, 2).findViewById(R.id.videoconf)).findViewById(R.id.title)).length() > 0));
        assertEquals(app.getString(R.string.video_conf_invite2), ((TextView) card[0].findViewById(R.id.title)).getText().toString());
        assertEquals(3, ((TextView) card[0].findViewById(R.id.content)).getText().toString().split(", ").length);
        card[0].findViewById(R.id.enter).performClick();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("v5001", live.getStringExtra("confid"));

        View urge = row(chat, 3).findViewById(R.id.urgestatus);
        assertEquals(View.VISIBLE, urge.getVisibility());
        assertEquals(app.getString(R.string.urge), ((TextView) urge.findViewById(R.id.memo)).getText().toString());
        urge.performClick();
        Intent urging = shadowOf(app).getNextStartedActivity();
        assertEquals(MsgUrgeActivity.class.getName(), urging.getComponent().getClassName());
        assertEquals(PEER, ((java.util.ArrayList<String[]>) urging.getSerializableExtra("receiver")).get(0)[0]);

        View news = row(chat, 4).findViewById(R.id.imagetext);
        assertEquals("Weekly news", ((TextView) news.findViewById(R.id.title)).getText().toString());
        news.findViewById(R.id.content).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(IMNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/news", detail.getStringExtra("key_news_url"));
    }

    /** From a message: a long press on a row collects it, and My favourites lists it. */
    @Test
    public void longPressCollectsAMessage() throws Exception {
        startXmppAndLogin();
        IMDataDB.getInstance().insertMessage(PEER, received("k1", SIXmppMessage.ContentType.TYPE_TEXT, "the code is 4711", 1000), true);
        IMMessageListActivity chat = openChat();
        row(chat, 0).findViewById(R.id.text).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        MyCollectionsActivity favourites = Robolectric.buildActivity(MyCollectionsActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.mycoll_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("the code is 4711", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());
    }

    /** Typing searches the songs on the server; a picked song goes to SendMusicActivity, and its OK comes back to the caller. */
    @Test
    public void songSearchPickAndResult() throws Exception {
        ChooseSongActivity choose = Robolectric.buildActivity(ChooseSongActivity.class).setup().get();
        ((EditText) choose.findViewById(R.id.music_choose_et)).setText("jasmine");
        ListView songs = choose.findViewById(R.id.music_choose_lv);
        assertNotNull(waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2));
        View first = songs.getAdapter().getView(0, null, songs);
        assertEquals("Jasmine Flower", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        songs.performItemClick(first, 0, 0);
        Intent send = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(SendMusicActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("s101", send.getStringExtra("songId"));
        shadowOf(choose).receiveResult(send, Activity.RESULT_OK, send);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("s101", shadowOf(choose).getResultIntent().getStringExtra("songId"));
    }

    /** The music service buffers, plays and stops a song's URL, telling each state by broadcast. */
    @Test
    public void musicServicePlaysAndStops() throws Exception {
        String url = server.url() + "/music/s101.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        music.play(url);
        assertEquals(MusicService.PlayState.BUFFERING, music.playState);
        assertNotNull(waitFor(() -> music.playState == MusicService.PlayState.PLAYING));
        assertEquals(true, music.isPlaying());
        music.stop();
        assertEquals(false, music.isPlaying());
        java.util.List<String> told = new java.util.ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            told.add(i.getAction());
        }
        assertEquals(java.util.Arrays.asList("buffering", "playing", "stoped"), told.subList(told.size() - 3, told.size()));
    }

    /** A song whose address can't be opened is told stopped, not left buffering. */
    @Test
    public void musicServiceStopsWhenTheSongCannotBeOpened() throws Exception {
        String url = server.url() + "/music/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("not found"));
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        music.play(url);
        assertEquals(MusicService.PlayState.STOPED, music.playState);
        java.util.List<Intent> told = shadowOf(app).getBroadcastIntents();
        assertEquals("stoped", told.get(told.size() - 1).getAction());
    }

    /** The chat's music entry: the song picked in ChooseSongActivity goes to Li Si as a music message; a tap on its row plays it through MusicService, another stops it. */
    @Test
    public void musicEntrySendsSongWhoseRowPlaysAndStops() throws Exception {
        startXmppAndLogin();
        peerLogsIn();
        IMMessageListActivity chat = openChat();
        chat.findViewById(R.id.im_message__more).performClick();
        chat.findViewById(R.id.im_message__music).performClick();
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChooseSongActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("songId", "s102")
                .putExtra("songName", "Moon River").putExtra("singer", "Night Quartet"));
        String url = OnconIMMessage.parseExtMsg(peerWaitsFor("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=11|||songid=s102").getBody()).get("url");
        assertEquals(server.url() + "/music/s102", url);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        assertEquals(false, row(chat, 0).findViewById(R.id.music).isSelected());
        row(chat, 0).findViewById(R.id.music).performClick();
        assertNotNull(waitFor(() -> row(chat, 0).findViewById(R.id.music).isSelected()));
        row(chat, 0).findViewById(R.id.music).performClick();
        assertNotNull(waitFor(() -> !row(chat, 0).findViewById(R.id.music).isSelected()));
    }

    /** The group chat's title bar names the group and opens its members: the owners, then the members by name, each section headed; searching keeps the matching ids or names. */
    @Test
    public void groupMembersListOwnersFirstAndSearch() throws Exception {
        startXmppAndLogin();
        SIXmppGroupInfo group = new SIXmppGroupInfo();
        group.groupid = "g900";
        group.name = "Team";
        group.owners.add("13800000009");
        group.members.add("13800000003");
        group.members.add("13800000002");
        IMDataDB.getInstance().group_insertGroup(group);
        Activity groupChat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", "g900")).setup().get();
        assertEquals(true, shows(groupChat.findViewById(R.id.title), "Team"));
        groupChat.findViewById(R.id.common_title_TV_right).performClick();
        Intent members = shadowOf(groupChat).getNextStartedActivity();
        assertEquals(IMGroupMemMngActivity.class.getName(), members.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(IMGroupMemMngActivity.class, members).setup().get();
        ListView list = screen.findViewById(R.id.friend_LV);
        assertNotNull(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        View owner = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.group_info_master), ((TextView) owner.findViewById(R.id.group_mem_section)).getText().toString());
        assertEquals("13800000009", ((TextView) owner.findViewById(R.id.group_mem_id)).getText().toString());
        assertEquals("13800000002", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.group_mem_id)).getText().toString());

        SearchBar search = screen.findViewById(R.id.search_bar);
        search.searchEdit.setText("0003");
        search.searchEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("13800000003", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.group_mem_id)).getText().toString());
    }

    static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    static int recordings() {
        String[] files = new File(SpannableTextBuilder.AUDIO_DIR).list();
        return files == null ? 0 : files.length;
    }

    /**
     * Holding the talk button records; let go after 2 s it goes to Li Si as a
     * voice message through the file server; under 1 s it is not sent; let go in the cancel zone,
     * the recording is deleted.
     */
    @Test
    public void holdToTalkSendsVoiceUnlessShortOrCancelled() throws Exception {
        startXmppAndLogin();
        peerLogsIn();
        IMMessageListActivity chat = openChat();
        View talk = chat.findViewById(R.id.im_message__button_record);

        touch(talk, MotionEvent.ACTION_DOWN, 400);
        idleFor(500);
        touch(talk, MotionEvent.ACTION_UP, 5000);
        assertEquals(app.getString(R.string.record_time_short), ShadowToast.getTextOfLatestToast());

        touch(talk, MotionEvent.ACTION_DOWN, 400);
        idleFor(2000);
        touch(talk, MotionEvent.ACTION_UP, 5000);
        String body = peerWaitsFor("m1_file_msg@@@ralreno-oncon@@@v1.0").getBody();
        assertEquals("call", OnconIMMessage.parseExtMsg(body).get("filetype"));

        int kept = recordings();
        touch(talk, MotionEvent.ACTION_DOWN, 400);
        idleFor(2000);
        Rect cancelZone = new Rect();
        chat.findViewById(R.id.im_message__mic).getGlobalVisibleRect(cancelZone);
        touch(talk, MotionEvent.ACTION_UP, 400 + cancelZone.centerY());
        idleFor(100);
        assertEquals(kept, recordings());
        assertEquals(View.GONE, chat.findViewById(R.id.cancel_send_mic).getVisibility());
    }

    /** A touch on the conversation closes the input bar's open panel. */
    @Test
    public void touchingTheConversationClosesThePanels() throws Exception {
        startXmppAndLogin();
        IMMessageListActivity chat = openChat();
        chat.findViewById(R.id.im_message__more).performClick();
        View more = chat.findViewById(R.id.im_message__more_panel);
        assertEquals(View.VISIBLE, more.getVisibility());
        touch(chat.findViewById(R.id.im_message__list), MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.GONE, more.getVisibility());
    }

    /** The speaker in normal mode, or the earpiece in communication mode. */
    @Test
    public void audioRoutesToSpeakerOrEarpiece() {
        AudioRouter router = new AudioRouter(app);
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        router.enableSpeaker();
        assertEquals(true, router.isSpeakerOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        router.useEarpiece();
        assertEquals(false, router.isSpeakerOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    /** A video-conference notice of a group, as the IM core tells its receive listeners. */
    static void groupNotice(String groupId, String body) {
        SIXmppMessage m = received("vc" + body.hashCode(), SIXmppMessage.ContentType.TYPE_VIDEO_CONF, body, System.currentTimeMillis());
        for (SIXmppReceiveMessageListener l : new java.util.ArrayList<SIXmppReceiveMessageListener>(ListenerManager.getInstance().getmReceiveMessageListeners())) {
            l.receiveMessage(groupId, m);
        }
    }

    /** In a group chat the bar shows who is in the group's video conference while it runs; a tap joins it. */
    @Test
    public void groupVideoConfBarShowsRunningConferenceAndJoins() throws Exception {
        startXmppAndLogin();
        Activity groupChat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", "g900")).setup().get();
        IMMessageVideoConfStatusBar bar = groupChat.findViewById(R.id.im_message__videoconf_bar);
        idleFor(10);
        assertEquals(View.GONE, bar.getVisibility());

        groupNotice("g900", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=22|||opt=0|||confno=g900|||ml=13800000009&&13800000003");
        idleFor(10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("13800000009" + app.getString(R.string.etc) + app.getString(R.string.im_video_in),
                ((TextView) bar.findViewById(R.id.im_message_intercomstatus_TV)).getText().toString());
        bar.performClick();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("g900", live.getStringExtra("confid"));

        groupNotice("g900", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=22|||opt=1|||confno=g900");
        idleFor(10);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** A closed group chat's bar no longer follows the conference notices. */
    @Test
    public void closedGroupChatBarStopsListening() throws Exception {
        startXmppAndLogin();
        ActivityController<IMGroupMessageListActivity> controller = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", "g901")).setup();
        IMMessageVideoConfStatusBar bar = controller.get().findViewById(R.id.im_message__videoconf_bar);
        controller.pause().stop().destroy();
        groupNotice("g901", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=22|||opt=0|||confno=g901|||ml=13800000009");
        idleFor(10);
        assertEquals(View.GONE, bar.getVisibility());
        groupNotice("g901", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=22|||opt=1|||confno=g901");
    }

    /** The group chat: the title bar shows the unnamed group's id; Li Si's group message shows with his name; an "@" typed opens the picker over the members the server holds; the tapped member is mentioned; the text goes to the room. */
    @Test
    public void groupChatShowsConversationAndMentionsPickedMember() throws Exception {
        startXmppAndLogin();
        peerLogsIn();
        MultiUserChat room = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat("g7@conference.127.0.0.1");
        room.join(PEER + "_pc");
        room.invite(ME + "@127.0.0.1", "");
        assertNotNull(waitFor(() -> IMDataDB.getInstance().getGroupById("g7") != null));
        assertNotNull(waitFor(() -> room.getOccupantsCount() == 2));
        Activity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent(app, IMGroupMessageListActivity.class).putExtra("data", "g7")).setup().get();
        // a group made by invitation only has no name: the title bar shows its id
        assertEquals(true, shows(chat.findViewById(R.id.title), "g7"));
        room.sendMessage("hi group");
        // after the invitation's notice
        assertNotNull(waitFor(() -> rows(chat) == 2));
        assertEquals("hi group", ((TextView) row(chat, 1).findViewById(R.id.text)).getText().toString());
        assertEquals(new ContactNameCache(app).getDisplayName(PEER), row(chat, 1).findViewById(R.id.lefthead).getContentDescription().toString());

        LuckyTest.contacts();
        EditText edit = chat.findViewById(R.id.im_message__edit);
        edit.setText("thanks ");
        edit.setSelection(edit.length());
        edit.getText().append("@");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("g7", pick.getStringExtra("groupId"));
        IMGroupMemberListActivity picker = Robolectric.buildActivity(IMGroupMemberListActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.indexableLayout)).getChildAt(0);
        // the owner Li Si (by the name the company's contacts give) and the member Zhang San, each under a title row
        RecyclerView.ViewHolder li = waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.member_name);
                if (name != null && "李四".contentEquals(((TextView) name).getText())) {
                    return list.findViewHolderForAdapterPosition(i);
                }
            }
            return null;
        });
        assertEquals(4, list.getAdapter().getItemCount());
        li.itemView.performClick();
        assertEquals(10001, shadowOf(picker).getResultCode());
        AtMessageData at = (AtMessageData) shadowOf(picker).getResultIntent().getSerializableExtra("atData");
        assertEquals(PEER, at.memberId);
        shadowOf(chat).receiveResult(pick, 10001, shadowOf(picker).getResultIntent());
        assertEquals("thanks @李四 ", edit.getText().toString());
        chat.findViewById(R.id.im_message__send).performClick();
        assertEquals(3, rows(chat));
        assertEquals("thanks @李四 ", peerWaitsFor("thanks").getBody());
    }

    /** The main screen's message tab lists the conversations as the message list does, a group's under its name; a tap opens one, a group's in the group chat screen. */
    @Test
    public void mainScreenMessageTabListsConversations() throws Exception {
        startXmppAndLogin();
        SIXmppGroupInfo group = new SIXmppGroupInfo();
        group.groupid = "g901";
        group.name = "Trek Club";
        IMDataDB.getInstance().group_insertGroup(group);
        IMDataDB.getInstance().insertMessage("g901", received("t0", SIXmppMessage.ContentType.TYPE_TEXT, "team lunch", System.currentTimeMillis() - 1000), true);
        IMDataDB.getInstance().insertMessage(PEER, received("t1", SIXmppMessage.ContentType.TYPE_TEXT, "see you", System.currentTimeMillis()), true);
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        ListView threads = main.findViewById(R.id.im_list);
        assertEquals(2, threads.getAdapter().getCount());
        String[] opened = new String[2];
        for (int i = 0; i < 2; i++) {
            View thread = threads.getAdapter().getView(i, null, threads);
            threads.performItemClick(thread, i, i);
            Intent open = shadowOf(app).getNextStartedActivity();
            while (open.getComponent().getClassName().endsWith("LockPatternActivity")) {
                open = shadowOf(app).getNextStartedActivity();
            }
            opened[i] = ((TextView) thread.findViewById(android.R.id.text2)).getText() + " " + open.getStringExtra("data") + " " + open.getComponent().getShortClassName();
        }
        assertEquals("see you " + PEER + " .app.im.ui.IMMessageListActivity", opened[0]);
        assertEquals("team lunch g901 .app.im.ui.IMGroupMessageListActivity", opened[1]);
        // the group's conversation under the group's name, as its chat title shows it
        assertEquals("Trek Club", ((TextView) threads.getAdapter().getView(1, null, threads).findViewById(android.R.id.text1)).getText().toString());
    }
}
