package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.app.cnf.ui.ConfLiveActivity;
import com.ralreno.oncon.app.cnf.ui.CreateMeetingActivity;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingActivity;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingNewActivity;
import com.ralreno.oncon.app.cnf.ui.MeetingActivity;
import com.ralreno.oncon.app.cnf.ui.MeetingMemberActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import backend.ConfArea;
import backend.XmppServer;
import unnamed.AccountManager;
import unnamed.ChatDataCleaner;
import unnamed.ConferenceApi;
import unnamed.ContactManager;
import unnamed.DatabaseHelper;
import unnamed.UserAccount;

/** Phone meetings (list, create, run, end, member calls) and live video conference member actions. */
@RunWith(RobolectricTestRunner.class)
public class ConfTest extends FlowTest {
    ConfArea conf;
    XmppServer xmpp;

    @Before
    public void signIn() {
        AccountManager.getInstance().setMobile("13800000001");
        ConferenceApi.urlTemplate = server.url();
        UserAccount.getInstance().conferences.clear();
        UserAccount.getInstance().listeners.clear();
        ContactManager.getInstance().clearSelectedContacts();
        conf = server.area(ConfArea.class);
        // as the list screen sets it before any meeting call
        UserAccount.getInstance().userName = "13800000001";
    }

    @After
    public void stopXmpp() throws Exception {
        if (xmpp != null) {
            ChatDataCleaner.releaseClient();
            ConnectionManager.getInstance().logout(true, null);
            Thread.sleep(500); // the client's own logout runs on a thread of its own
            xmpp.stop();
        }
    }

    @Test
    public void meetingListShowsMeetingsAndMinutesAndOpensThem() throws Exception {
        Activity list = Robolectric.buildActivity(InstantMeetingNewActivity.class).setup().get();
        TextView minutes = list.findViewById(R.id.meeting_surplus_time_TV);
        ListView meetings = list.findViewById(R.id.current_instant_metting);
        assertNotNull(waitFor(() -> "300".contentEquals(minutes.getText()) && meetings.getCount() == 1));
        View row = meetings.getAdapter().getView(0, null, meetings);
        assertEquals("Weekly sync", ((TextView) row.findViewById(R.id.confsubject)).getText().toString());
        assertEquals("13800000002、13800000001、13800000003", ((TextView) row.findViewById(R.id.members)).getText().toString());

        meetings.performItemClick(row, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("c9001", open.getStringExtra("confid"));
        list.findViewById(R.id.start_meeting_Btn).performClick();
        assertEquals(CreateMeetingActivity.class, nextActivity());
    }

    @Test
    public void meetingShowsHostAndGridAddsMembersShowsNoticesAndEnds() throws Exception {
        new ConferenceApi().listConferences(UserAccount.getInstance());
        ActivityController<MeetingActivity> controller = Robolectric.buildActivity(MeetingActivity.class,
                new Intent(app, MeetingActivity.class).putExtra("confid", "c9001")).setup();
        MeetingActivity meeting = controller.get();
        assertEquals("13800000001", ((TextView) meeting.findViewById(R.id.host_name)).getText().toString());
        assertEquals(View.GONE, meeting.findViewById(R.id.host_cover).getVisibility());
        AdapterView<?> grid = meeting.findViewById(R.id.meeting_members);
        assertEquals(3, grid.getAdapter().getCount());
        // the idle member (hung up) is covered
        View idle = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, idle.findViewById(R.id.cover).getVisibility());

        // a member tile opens that member (the grid holds the add tile, then the members but the user)
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent member = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingMemberActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("13800000002", member.getStringExtra("memberid"));

        // the add tile opens the picker, whose pick comes back through onNewIntent
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactMsgCenterActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(5, pick.getIntExtra("launch", 0));
        ContactManager.getInstance().getSelectedContacts().add("+86 138-0000-0004", "Zhao Liu");
        controller.pause().newIntent(new Intent(app, MeetingActivity.class).putExtra("launch", 5)).resume();
        assertNotNull(waitFor(() -> member(conf.state("c9001"), "username", "13800000004") != null));
        assertEquals("1", member(conf.state("c9001"), "username", "13800000004").getString("status"));

        // a live conference notice from IM, as the message dealer hands it on
        SIXmppMessage notice = new SIXmppMessage();
        notice.contentType = SIXmppMessage.ContentType.TYPE_CONFERENCE;
        notice.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=40|||confid=c9001|||text=Li Si joined";
        for (SIXmppReceiveMessageListener l : new ArrayList<>(ListenerManager.getInstance().getmReceiveMessageListeners())) {
            l.receiveMessage("13800000002", notice);
        }
        TextView msgs = meeting.findViewById(R.id.msgs);
        assertNotNull(waitFor(() -> "Li Si joined".contentEquals(msgs.getText())));

        // the phone network connects a member: the call-status poll uncovers the tile
        synchronized (conf) {
            member(conf.state("c9001"), "username", "13800000003").put("status", "2");
        }
        assertNotNull(waitFor(() -> grid.getAdapter().getView(2, null, grid).findViewById(R.id.cover).getVisibility() == View.GONE));

        meeting.findViewById(R.id.end).performClick();
        assertNotNull(waitFor(() -> meeting.isFinishing()));
        assertNull(conf.state("c9001"));
        controller.destroy();
    }

    @Test
    public void meetingRefusesMoreThanSixteenMembers() throws Exception {
        new ConferenceApi().listConferences(UserAccount.getInstance());
        ActivityController<MeetingActivity> controller = Robolectric.buildActivity(MeetingActivity.class,
                new Intent(app, MeetingActivity.class).putExtra("confid", "c9001")).setup();
        for (int i = 10; i < 24; i++) {
            ContactManager.getInstance().getSelectedContacts().add("139000000" + i, "");
        }
        controller.pause().newIntent(new Intent(app, MeetingActivity.class).putExtra("launch", 5)).resume();
        assertEquals(controller.get().getString(R.string.instant_meeting_atmost_memcount), ShadowToast.getTextOfLatestToast());
        assertEquals(3, conf.state("c9001").getJSONArray("members").length());
        controller.destroy();
    }

    /** The create screen's add tile: the picker (launch 5) ticks colleagues and hands them back to it (singleTask, onNewIntent). */
    @Test
    public void createMeetingCallsPickedMembersAndOpensIt() throws Exception {
        loginAndSync();
        ActivityController<CreateMeetingActivity> controller = Robolectric.buildActivity(CreateMeetingActivity.class).setup();
        CreateMeetingActivity create = controller.get();
        AdapterView<?> grid = create.findViewById(R.id.meeting_members_GV);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        controller.pause();
        pick(shadowOf(app).getNextStartedActivity(), "Li Si", "Zhao Liu", "Sun Qi");
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateMeetingActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back).resume();
        assertEquals(5, grid.getAdapter().getCount());
        // the user has no delete button; a picked member is dropped with it
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.delmem).getVisibility());
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.delmem).performClick();
        assertEquals(4, grid.getAdapter().getCount());

        ((TextView) create.findViewById(R.id.meeting_subject_ET)).setText("Budget");
        create.findViewById(R.id.create_meeting_Btn).performClick();
        Intent open = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MeetingActivity.class.getName(), open.getComponent().getClassName());
        JSONObject made = conf.state(open.getStringExtra("confid"));
        assertEquals("Budget", made.getString("subject"));
        assertEquals("13800000001", made.getString("host"));
        assertEquals("1", member(made, "username", "13800000002").getString("status"));
        assertEquals("1", member(made, "username", "13800000004").getString("status"));
        assertNull(member(made, "username", "13800000005"));
        // the meeting screen shows them (the add tile, then the members but the user)
        ActivityController<MeetingActivity> meeting = Robolectric.buildActivity(MeetingActivity.class, open).setup();
        AdapterView<?> members = meeting.get().findViewById(R.id.meeting_members);
        assertEquals(3, members.getAdapter().getCount());
        assertEquals("Li Si", ((TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.name)).getText().toString());
        assertEquals("Zhao Liu", ((TextView) members.getAdapter().getView(2, null, members).findViewById(R.id.name)).getText().toString());
        meeting.destroy();
    }

    /** The meeting screen closed while its call-status poll is answered: the late redraw does not crash the app. */
    @Test
    public void meetingClosedWhileItsPollIsAnsweredDoesNotCrash() throws Exception {
        new ConferenceApi().listConferences(UserAccount.getInstance());
        AsyncTask<?, ?, ?> poll;
        synchronized (conf) {
            // the server holds the answer of the first poll until the screen is gone
            ActivityController<MeetingActivity> controller = Robolectric.buildActivity(MeetingActivity.class,
                    new Intent(app, MeetingActivity.class).putExtra("confid", "c9001")).setup();
            poll = ReflectionHelpers.getField(controller.get(), "pollMeetingTask");
            assertNotNull(waitFor(() -> poll.getStatus() == AsyncTask.Status.RUNNING));
            controller.destroy();
        }
        assertNotNull(waitFor(() -> poll.getStatus() == AsyncTask.Status.FINISHED));
        idleFor(100);
    }

    @Test
    public void memberRowsCallHangUpAndRemove() throws Exception {
        new ConferenceApi().listConferences(UserAccount.getInstance());
        // the meeting screen's member list
        ActivityController<MeetingActivity> meeting = Robolectric.buildActivity(MeetingActivity.class,
                new Intent(app, MeetingActivity.class).putExtra("confid", "c9001")).setup();
        meeting.get().findViewById(R.id.members).performClick();
        Intent members = shadowOf(app).getNextStartedActivity();
        meeting.destroy();
        assertEquals(InstantMeetingActivity.class.getName(), members.getComponent().getClassName());
        InstantMeetingActivity screen = Robolectric.buildActivity(InstantMeetingActivity.class, members).setup().get();
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        assertEquals(3, list.getAdapter().getCount());
        View hungUp = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, hungUp.findViewById(R.id.meeting_item_button_call).getVisibility());
        hungUp.findViewById(R.id.meeting_item_button_call).performClick();
        assertNotNull(waitFor(() -> "1".equals(member(conf.state("c9001"), "username", "13800000003").optString("status"))));

        View inCall = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.meeting_item_button_hungup).getVisibility());
        inCall.findViewById(R.id.meeting_item_button_hungup).performClick();
        assertNotNull(waitFor(() -> "0".equals(member(conf.state("c9001"), "username", "13800000002").optString("status"))));
        list.getAdapter().getView(0, null, list).findViewById(R.id.meeting_item_button_delete).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    /** A video-conference link: the launcher's link filter takes it and hands its room to the main screen, which joins that live conference. */
    @Test
    public void videoConferenceLinkJoinsTheLiveConference() throws Exception {
        saveAddresses();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oncon://VideoConf?roomid=v5001")).addCategory(Intent.CATEGORY_BROWSABLE);
        // the launcher's link filter takes it
        assertEquals(LoadingActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, LoadingActivity.class);
        Robolectric.buildActivity(LoadingActivity.class, link).setup().get().findViewById(R.id.restTime).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(FragmentMainActivity.class, main).setup();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("v5001", live.getStringExtra("confid"));
    }

    @Test
    public void liveConferenceMemberMenuMutesNotifiesRemovesAndCalls() throws Exception {
        ActivityController<ConfLiveActivity> controller = Robolectric.buildActivity(ConfLiveActivity.class,
                new Intent(app, ConfLiveActivity.class).putExtra("confid", "v5001")).setup();
        ConfLiveActivity live = controller.get();
        View root = live.getWindow().getDecorView();
        assertNotNull(waitFor(() -> row(root, "13800000003")));

        // in the call: mute
        row(root, "13800000002").performClick();
        tap(latestPopup(), live.getString(R.string.conf_speak_not_allowed));
        assertNotNull(waitFor(() -> "0".equals(member(conf.state("v5001"), "mobile", "13800000002").optString("speak"))));
        assertNotNull(waitFor(() -> live.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast())));

        // not in the call: call (the server dials), notify by IM, remove under the member list's serial number
        row(root, "13800000003").performClick();
        tap(latestPopup(), live.getString(R.string.conf_call));
        assertNotNull(waitFor(() -> "1".equals(member(conf.state("v5001"), "mobile", "13800000003").optString("call_status"))));
        row(root, "13800000003").performClick();
        tap(latestPopup(), live.getString(R.string.conf_noti));
        assertNotNull(waitFor(() -> conf.notices.size() == 1));
        assertEquals("13800000003", conf.notices.get(0).getString("tousername"));
        // the call changed the member list: a removal under the old serial number is refused
        ShadowToast.reset();
        row(root, "13800000003").performClick();
        tap(latestPopup(), live.getString(R.string.conf_remove));
        assertNotNull(waitFor(() -> live.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast())));
        // a live-conference notice (IM) reads the conference again; then the removal goes through
        int reads = server.count("video_conf_get_conf_info");
        live.onConfData(new HashMap<String, String>());
        waitFor(() -> server.count("video_conf_get_conf_info") > reads);
        Thread.sleep(300);
        idleFor(100);
        row(root, "13800000003").performClick();
        tap(latestPopup(), live.getString(R.string.conf_remove));
        assertNotNull(waitFor(() -> member(conf.state("v5001"), "mobile", "13800000003") == null));
        assertNotNull(waitFor(() -> row(root, "13800000003") == null));
    }

    /** The live conference's title button: colleagues ticked in the picker (launch 24) are called in, as one list; none ticked calls nobody. The conference server's IM notice brings them onto the open list. */
    @Test
    public void liveConferenceTitleButtonCallsPickedColleagues() throws Exception {
        xmpp = startXmpp();
        conf.im = xmpp;
        Robolectric.buildActivity(LoadingActivity.class).setup(); // the launcher fetches the server addresses, the IM host among them
        assertEquals(LoginActivity.class, nextActivity());
        loginAndSync();
        for (int i = 0; i < 3 && waitFor(() -> ConnectionManager.getInstance().isConnected()) == null; i++) ; // the first TLS set-up is slow
        assertTrue(ConnectionManager.getInstance().isConnected());
        ActivityController<ConfLiveActivity> controller = Robolectric.buildActivity(ConfLiveActivity.class,
                new Intent(app, ConfLiveActivity.class).putExtra("confid", "v5001")).setup();
        ConfLiveActivity live = controller.get();
        int calls = server.count("video_conference");
        live.findViewById(R.id.common_title_TV_right).performClick();
        controller.pause();
        pick(shadowOf(app).getNextStartedActivity());
        controller.resume();
        live.findViewById(R.id.common_title_TV_right).performClick();
        controller.pause();
        pick(shadowOf(app).getNextStartedActivity(), "Zhao Liu", "Sun Qi");
        controller.resume();
        assertNotNull(waitFor(() -> member(conf.state("v5001"), "mobile", "13800000005") != null && server.count("video_conference") > calls));
        assertEquals("1", member(conf.state("v5001"), "mobile", "13800000004").getString("call_status"));
        assertEquals(calls + 1, server.count("video_conference"));
        assertNotNull(waitFor(() -> row(live.getWindow().getDecorView(), "Sun Qi")));

        // a mute, an unmute and a kick reach the open list the same way: the member's menu follows them
        waitFor(() -> idleRow(live, "Li Si")).performClick();
        tap(latestPopup(), live.getString(R.string.conf_speak_not_allowed));
        assertNotNull(waitFor(() -> offers(live, "Li Si", live.getString(R.string.conf_speak_allowed))));
        waitFor(() -> idleRow(live, "Li Si")).performClick();
        tap(latestPopup(), live.getString(R.string.conf_speak_allowed));
        assertNotNull(waitFor(() -> offers(live, "Li Si", live.getString(R.string.conf_speak_not_allowed))));
        waitFor(() -> idleRow(live, "Li Si")).performClick();
        tap(latestPopup(), live.getString(R.string.conf_kick_out));
        assertNotNull(waitFor(() -> offers(live, "Li Si", live.getString(R.string.conf_noti))));
        waitFor(() -> idleRow(live, "Li Si")).performClick();
        assertNotNull(row(latestPopup().getContentView(), live.getString(R.string.conf_call)));
        assertNotNull(row(latestPopup().getContentView(), live.getString(R.string.conf_remove)));
        latestPopup().dismiss();
    }

    /** The named member's row, once no read of the conference runs (it refills the member list that a tap reads). */
    static View idleRow(ConfLiveActivity live, String name) {
        Object presenter = ReflectionHelpers.getField(live, "presenter");
        boolean refreshing = ReflectionHelpers.<java.util.concurrent.atomic.AtomicBoolean>getField(presenter, "refreshing").get();
        return refreshing ? null : row(live.getWindow().getDecorView(), name);
    }

    /** Whether the named member's menu, opened now, offers that action. */
    static boolean offers(ConfLiveActivity live, String name, String action) {
        View row = idleRow(live, name);
        if (row == null) {
            return false;
        }
        row.performClick();
        android.widget.PopupWindow menu = latestPopup();
        boolean offered = row(menu.getContentView(), action) != null;
        menu.dismiss();
        return offered;
    }

    /** zhangsan logs in as a user would, and the contact sync stores the company's members (the contacts tab's store). */
    void loginAndSync() throws Exception {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        loginAndSync("zhangsan", "123456");
    }

    /** The contact picker that intent opens: ticks the named colleagues and confirms. */
    static void pick(Intent intent, String... names) throws Exception {
        assertEquals(ContactMsgCenterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ContactMsgCenterActivity> controller = Robolectric.buildActivity(ContactMsgCenterActivity.class, intent).setup();
        Activity picker = controller.get();
        View root = picker.getWindow().getDecorView();
        RecyclerView list = find(root, RecyclerView.class);
        assertNotNull(waitFor(() -> row(root, "Li Si")));
        for (String name : names) {
            // scrolled to, as a user would
            for (int i = 0; row(root, name) == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                idleFor(20);
            }
            row(root, name).performClick();
            idleFor(20);
        }
        assertTrue(tap(root, picker.getString(android.R.string.ok)));
        assertTrue(picker.isFinishing());
        controller.pause().stop().destroy();
    }

    static android.widget.PopupWindow latestPopup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void tap(android.widget.PopupWindow popup, String text) {
        if (!tap(popup.getContentView(), text)) {
            throw new AssertionError("no \"" + text + "\" in the menu");
        }
        idleFor(100);
    }

    /** The row (item view) of the live list that shows text, or null. */
    static View row(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JSONObject member(JSONObject state, String field, String value) {
        JSONArray members = state.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.optJSONObject(i).optString(field).equals(value)) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }
}
