package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import backend.XmppServer;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.MyCollectionsActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AccountManager;
import unnamed.ChatDataCleaner;
import unnamed.CollectionDao;

/** Chat screens and message rows: Zhang San (13800000001) is logged in over the XMPP stand-in; Li Si (13800000002) is the other user. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends FlowTest {
    static final String ME = "13800000001", PEER = "13800000002";
    XmppServer xmpp;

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
        xmpp.stop();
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
