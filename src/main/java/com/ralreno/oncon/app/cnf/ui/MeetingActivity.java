/*
 * Runs the screen for one ongoing instant meeting, looked up in the shared UserAccount by the
 * "confid" extra. If the meeting is found, onCreate starts a 3-second poll of its call status, a
 * 1-second elapsed-time counter and a chat message listener; otherwise the screen finishes and
 * none of these start. Server work runs in three AsyncTasks (status poll, end meeting, invite
 * members). Each returns an enum ordinal as text, and "0" counts as success. Results reach the
 * views through MeetingHandler: message 1 redraws the host and members, and message 2 redraws the
 * message log. Adding members goes through the contact picker opened with launch 5, and
 * handleLaunchExtras, run from onResume, applies the picked contacts.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.widget.GridViewInScrollView;
import com.ralreno.oncon.widget.HeadImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.ChatDataCleaner;
import unnamed.Conference;
import unnamed.ConferenceApi;
import unnamed.ConferenceListener;
import unnamed.ConferenceMember;
import unnamed.ContactManager;
import unnamed.ContactNameCache;
import unnamed.DateParser;
import unnamed.Logger;
import unnamed.SelectedContacts;
import unnamed.SelectedMemberAdapter;
import unnamed.SpannableTextBuilder;
import unnamed.StringUtils2;
import unnamed.UserAccount;

/**
 * 即时会议
 *
 */
public class MeetingActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ConferenceListener,
        SIXmppReceiveMessageListener {

    private TextView hostNameView;
    private TextView hostCoverView;
    private TextView startTimeView;
    private TextView messagesView;
    private TextView timingView;
    private HeadImageView hostHeadView;
    private GridViewInScrollView membersGrid;

    private ContactNameCache contactNameHelper;
    private ConferenceApi meetingManager;
    private Conference meeting;
    private SelectedMemberAdapter membersAdapter;

    /**
     * Two separate timers: pollTimer drives status polling and durationTimer the per-second clock;
     * onDestroy cancels both.
     */
    private Timer pollTimer;
    private Timer durationTimer;
    private TimerTask pollTimerTask;
    private TimerTask durationTimerTask;

    private ConferenceMember hostMember;
    private String confId;

    private EndMeetingTask endMeetingTask;
    private AddMembersTask addMembersTask;
    private PollMeetingTask pollMeetingTask;

    /**
     * Members added in the current picker round that the invite task has not yet sent; it sends
     * exactly this list. It is cleared each time the add entry opens the picker.
     */
    private List<ConferenceMember> pendingMembers;
    /**
     * Members shown in the grid: the meeting's members without the host, whose head and name are
     * shown above.
     */
    private List<ConferenceMember> displayMembers;
    /**
     * Conference chat lines, newest first; receiveMessage and refreshMessages both lock on this
     * list while touching it.
     */
    private ArrayList<String> messages;

    /**
     * Seconds shown on the timing view; seeded from the meeting's spanTime and raised by one on
     * each durationTimer tick.
     */
    private int elapsedSeconds;

    private MeetingHandler uiHandler;

    public MeetingActivity() {
        this.endMeetingTask = new EndMeetingTask();
        this.addMembersTask = new AddMembersTask();
        this.pollMeetingTask = new PollMeetingTask();
        this.pendingMembers = new ArrayList();
        this.displayMembers = new ArrayList();
        this.messages = new ArrayList();
        this.elapsedSeconds = 0;
        this.uiHandler = new MeetingActivity.MeetingHandler(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        initManagers();
        // loadMeeting looks up this id, so it must be read first.
        confId = getIntent().getStringExtra("confid");
        loadMeeting();
        // With no meeting, loadMeeting has already called finish and no timers or listener start;
        // onDestroy relies on this.
        if (meeting == null) {
            return;
        }
        pollTimerTask = new TimerTask() {
            public void run() {
                if (pollMeetingTask != null) {
                    if (pollMeetingTask.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    }
                    if (pollMeetingTask.getStatus() == AsyncTask.Status.FINISHED) {
                        pollMeetingTask = new PollMeetingTask();
                    }

                    pollMeetingTask.execute(new String[0]);
                }

            }
        };
        // First poll at once, then one every 3000 ms while the activity lives.
        pollTimer.scheduleAtFixedRate(pollTimerTask, 0L, 3000L);
        ChatDataCleaner.getInstance().getClient()
                .addReceivedMessageListener(this);

        durationTimerTask = new TimerTask() {
            public void run() {
                // The counter is raised on the timer thread, and only the redraw is posted to the
                // UI thread, because views may be touched only there.
                ++elapsedSeconds;
                MeetingActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        MeetingActivity.this.updateElapsedTime();
                    }
                });
            }
        };

        // Ticks every 1000 ms from the start, so one second is added right after loadMeeting drew
        // the seeded value.
        durationTimer.scheduleAtFixedRate(durationTimerTask, 0L, 1000L);
    }

    protected void onResume() {
        super.onResume();
        // onNewIntent stores any new intent, so extras sent to this running screen are read here.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.handleLaunchExtras(bundle);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        this.pollTimer.cancel();
        this.durationTimer.cancel();
        // A null poll task means onCreate stopped early for lack of a meeting; in that case the
        // duration task and message listener were never set up either.
        if (this.pollTimerTask == null) {
            return;
        }
        this.pollTimerTask.cancel();
        this.durationTimerTask.cancel();
        ChatDataCleaner.getInstance().getClient()
                .removeReceivedMessageListener(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    private void handleLaunchExtras(Bundle bundle) {
        // Launch value 5 is the one onItemClick puts on the picker intent.
        if (bundle.containsKey("launch")
                && bundle.getInt("launch") == 5) {
            SelectedContacts selectedContacts = ContactManager.getInstance()
                    .getSelectedContacts();

            if (!TextUtils.isEmpty(selectedContacts.getNumbers())) {
                String[] numbers = selectedContacts.getNumbers().split(",");
                String[] names = selectedContacts.getNames().split(",");
                if (numbers != null && numbers.length > 0) {
                    // The cap counts the whole picked batch: 12 members plus 5 picked numbers
                    // gives 17 > 16, so none are added.
                    if (numbers.length + this.meeting.members.size() > 16) {
                        this.toastToMessage(R.string.instant_meeting_atmost_memcount);
                        return;
                    }

                    boolean hasAdded = false;
                    for (int i = 0; i < numbers.length; ++i) {
                        // The duplicate check and the stored userName both use the normalized
                        // number.
                        String number = StringUtils2.normalizeMobile(numbers[i]);
                        if (this.meeting.findMember(number) == null) {
                            ConferenceMember tmp = new ConferenceMember();
                            tmp.userName = number;
                            // The member goes into the meeting's own list at once, before the
                            // server answers, and into pendingMembers for the invite request.
                            this.meeting.members.add(tmp);
                            this.pendingMembers.add(tmp);
                            hasAdded = true;
                        } else {
                            String name = names[i];
                            toastToMessage(getString(R.string.cnf_contact_number_exists)
                                    + ":" + name);
                        }
                    }

                    if (hasAdded) {
                        // Message 1 redraws the grid so the new members appear while the invite
                        // runs.
                        this.uiHandler
                                .sendEmptyMessage(1);
                        this.showProgressDialog(R.string.wait, false);
                        // an AsyncTask can run only once
                        if (this.addMembersTask.getStatus() != AsyncTask.Status.PENDING) {
                            this.addMembersTask = new AddMembersTask();
                        }
                        this.addMembersTask.execute(new String[0]);
                    }
                }
            }

            ContactManager.getInstance().clearSelectedContacts();
        }
    }

    public void initLayout() {
        this.setContentView(R.layout.activity_new_instantmeeting_in);
    }

    public void initViews() {
        hostHeadView = (HeadImageView) findViewById(R.id.host_head);
        hostNameView = (TextView) findViewById(R.id.host_name);
        hostCoverView = (TextView) findViewById(R.id.host_cover);
        startTimeView = (TextView) findViewById(R.id.start_time);
        timingView = ((TextView) findViewById(R.id.timing));
        membersGrid = ((GridViewInScrollView) findViewById(R.id.meeting_members));
        membersGrid.setOnItemClickListener(this);
        messagesView = ((TextView) findViewById(R.id.msgs));
        messagesView.setMovementMethod(new ScrollingMovementMethod());
        membersAdapter = new SelectedMemberAdapter(this, displayMembers);
        membersGrid.setAdapter(membersAdapter);
    }

    private void initManagers() {
        this.meetingManager = new ConferenceApi();
        this.contactNameHelper = new ContactNameCache(this);
        this.pollTimer = new Timer();
        this.durationTimer = new Timer();
    }

    private void loadMeeting() {
        UserAccount.getInstance().displayNumber = AccountManager.getInstance()
                .getMobile();
        // Reads the conference from the shared account's local data; no server call is made here.
        meeting = UserAccount.getInstance().findConference(confId);
        if (meeting == null) {
            this.finish();
            return;
        }
        // Only an all-digit spanTime seeds the counter, e.g. "125" starts it at 125 seconds; any
        // other value leaves the counter unchanged.
        if (!TextUtils.isEmpty(meeting.spanTime) && TextUtils.isDigitsOnly(meeting.spanTime)) {
            int i = Integer.parseInt(meeting.spanTime);
            this.elapsedSeconds = i;
        }
        // updateHost must run before updateMembers, which removes hostMember from the grid list.
        this.updateHost();
        this.updateMembers();
        startTimeView.setText(meeting.startTime);
        this.updateElapsedTime();

    }

    /**
     * Joins the lines with a newline between them and none after the last: three messages give two
     * newlines.
     */
    private void refreshMessages() {
        StringBuffer sb = new StringBuffer();
        synchronized (this.messages) {
            int size = this.messages.size();
            int n = 0;
            for (String message : this.messages) {
                sb.append(message);
                if (n != size - 1)
                    sb.append("\n");
                n++;
            }
        }
        this.messagesView.setText(sb.toString());
    }

    private void updateHost() {
        hostHeadView.setMobile(UserAccount.getInstance().userName);
        hostNameView.setText(this.contactNameHelper.getDisplayName(UserAccount.getInstance().userName));
        this.hostMember = this.meeting.findMember(UserAccount.getInstance().userName);
        // An idle host gets the cover view shown over the header; any other state hides it.
        if (this.hostMember.isIdle()) {
            this.hostCoverView.setVisibility(View.VISIBLE);
        } else {
            this.hostCoverView.setVisibility(View.GONE);
        }
    }

    private void updateMembers() {
        this.displayMembers.clear();
        this.displayMembers.addAll(this.meeting.members);
        // Removes the host from the copy only; the meeting's own member list is untouched.
        this.displayMembers.remove(this.hostMember);
        this.membersAdapter.notifyDataSetChanged();
    }

    private void updateElapsedTime() {
        // An empty spanTime shows "--:--" even while the counter ticks; otherwise the seconds go
        // to formatDuration as milliseconds, e.g. 90 seconds as 90000.
        if (TextUtils.isEmpty(this.meeting.spanTime))
            this.timingView.setText("--:--");
        else
            this.timingView.setText(DateParser.formatDuration(1000 * this.elapsedSeconds));
    }

    public void onClick(View view) {
        super.onClick(view);
        if (R.id.hide == view.getId()) {
            this.finish();
        } else if (R.id.end == view.getId()) {
            // Same single-instance rule as the poll: a running end request is not repeated, and a
            // finished one is replaced before it executes.
            if (this.endMeetingTask != null) {
                if (this.endMeetingTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }

                if (this.endMeetingTask.getStatus() == AsyncTask.Status.FINISHED) {
                    this.endMeetingTask = new EndMeetingTask();
                }

                this.endMeetingTask.execute(new String[0]);
            }

            // Shown for each tap that reaches this point; the end task's result handler hides it.
            this.showProgressDialog(R.string.wait, false);
        } else if (R.id.head_FL == view.getId()) {
            Intent intent = new Intent(this, MeetingMemberActivity.class);
            intent.putExtra("confid", this.meeting.conferenceName);
            intent.putExtra("memberid", AccountManager.getInstance().getMobile());
            this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            this.startActivity(intent);
        } else if (R.id.members == view.getId()) {
            Intent intent = new Intent(this, InstantMeetingActivity.class);
            intent.putExtra("confid", this.meeting.conferenceName);
            this.startActivity(intent);
        }

    }

    public void onConferenceAdded(Conference conference) {
    }

    public void onConferenceRemoved(Conference conference) {
    }

    public void onConferenceChanged(Conference conference) {
    }

    /**
     * Re-reads the meeting from the shared account and redraws, which also reseeds the counter
     * from spanTime.
     */
    public void onConferencesUpdated(List<Conference> list) {
        loadMeeting();
    }

    public void receiveMessage(String s, SIXmppMessage message) {
        if (SIXmppMessage.ContentType.TYPE_CONFERENCE == message.contentType && message.textContent.indexOf("confid=" + confId) > 0) {
            synchronized (this.messages) {
                // Matching messages are built into display text and put at index 0, so the log
                // reads newest first; message 2 then redraws it on the UI thread.
                this.messages.add(0, SpannableTextBuilder.build(message));
            }
            this.uiHandler.sendEmptyMessage(2);
        }
    }

    public void viewMessage(String s, ArrayList<SIXmppMessage> arraylist) {
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is handled as the add entry, and member positions shift down by one into
        // displayMembers, e.g. position 3 opens displayMembers.get(2).
        if (i == 0) {
            this.pendingMembers.clear();
            // With 16 or more members the picker is not opened, in line with the 16 cap applied
            // when picked contacts are handled.
            if (this.meeting.members.size() >= 16) {
                this.toastToMessage(R.string.instant_meeting_atmost_memcount);
            } else {
                Intent intent = new Intent(this, ContactMsgCenterActivity.class);
                // Launch 5 is what handleLaunchExtras looks for when the extras come back.
                intent.putExtra("launch", 5);
                intent.putExtra("enterence", MeetingActivity.class.getName());
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, MeetingMemberActivity.class);
            intent.putExtra("confid", this.meeting.conferenceName);
            intent.putExtra("memberid", this.displayMembers.get(i - 1).userName);
            this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            this.startActivity(intent);
        }

    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    static class MeetingHandler extends Handler {
        WeakReference<MeetingActivity> activityRef;

        MeetingHandler(MeetingActivity mtactivity) {
            this.activityRef = new WeakReference(mtactivity);
        }

        public void handleMessage(Message message) {
            MeetingActivity mtactivity = (MeetingActivity) activityRef.get();
            // a late poll or task answer redraws no closed screen
            if (mtactivity == null || mtactivity.isDestroyed()) {
                return;
            }
            if (message.what == 1) {
                mtactivity.updateHost();
                mtactivity.updateMembers();
            } else if (message.what == 2) {
                mtactivity.refreshMessages();
            }
        }
    }

    class PollMeetingTask extends AsyncTask {
        protected Object doInBackground(Object[] arrOfObject) {
            return this.sendMeetingUpdate((String[]) arrOfObject);
        }

        protected void onPostExecute(Object object) {
            this.onUpdateResult((String) object);
        }

        /**
         * Returns the ordinal of getCallStatus's enum as text, or "" when the call throws.
         */
        protected String sendMeetingUpdate(String... arr) {
            String s;
            try {
                s = "" + MeetingActivity.this.meetingManager.getCallStatus(MeetingActivity.this.meeting, UserAccount.getInstance()).ordinal();
            } catch (Exception exception) {
                Logger.error(AppConstants.LOG_TAG, exception.getMessage(), exception);
                s = "";
            }
            return s;
        }

        /**
         * Success tells every account listener that the meeting changed, each call guarded on its
         * own, then redraws the host and members. Any other result shows a failure toast, once for
         * each failed 3-second poll.
         */
        protected void onUpdateResult(String result) {
            if ("0".equals(result)) {
                Iterator iterator = UserAccount.getInstance().listeners.iterator();

                while (iterator.hasNext()) {
                    ConferenceListener tmp = (ConferenceListener) iterator.next();
                    try {
                        tmp.onConferenceChanged(MeetingActivity.this.meeting);
                    } catch (Throwable tmpVar) {
                        tmpVar.printStackTrace();
                    }
                }
                MeetingActivity.this.uiHandler.sendEmptyMessage(1);
            } else {
                MeetingActivity.this.toastToMessage(R.string.fail);
            }

        }
    }

    class EndMeetingTask extends AsyncTask {
        protected Object doInBackground(Object[] objects) {
            return this.sendEndMeeting((String[]) objects);
        }

        protected void onPostExecute(Object o) {
            this.onEndMeetingResult((String) o);
        }

        protected String sendEndMeeting(String... arr) {
            String s;
            try {
                s = "" + meetingManager.destroyConference(meeting.conferenceName, UserAccount.getInstance()).ordinal();
            } catch (Exception exception) {
                Logger.error(AppConstants.LOG_TAG, exception.getMessage(), exception);
                s = "";
            }

            return s;
        }

        /**
         * The dialog is hidden before branching, so it also closes on failure. On success the
         * screen finishes and every account listener gets onConferenceAdded with this meeting; in
         * the meeting list screen that callback reloads its rows and starts a server sync.
         */
        protected void onEndMeetingResult(String s) {
            MeetingActivity.this.hideProgressDialog();
            if ("0".equals(s)) {
                MeetingActivity.this.finish();

                try {
                    Iterator iterator = UserAccount.getInstance().listeners.iterator();

                    while (iterator.hasNext()) {
                        ConferenceListener tmpL = (ConferenceListener) iterator.next();
                        try {
                            tmpL.onConferenceAdded(meeting);
                        } catch (Throwable tmpException) {
                            tmpException.printStackTrace();
                        }
                    }
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
            } else {
                MeetingActivity.this.toastToMessage(R.string.fail);
            }
        }
    }

    class AddMembersTask extends AsyncTask {
        protected Object doInBackground(Object[] objects) {
            return this.sendAddMembers((String[]) objects);
        }

        protected void onPostExecute(Object o) {
            this.onAddMembersResult((String) o);
        }

        /**
         * Sends pendingMembers, the members added in this picker round, to inviteMembers for this
         * meeting.
         */
        protected String sendAddMembers(String... arr) {
            String s;
            try {
                s = "" + MeetingActivity.this.meetingManager.inviteMembers(MeetingActivity.this.pendingMembers, MeetingActivity.this.meeting, UserAccount.getInstance()).ordinal();
            } catch (Exception exception) {
                Logger.error(AppConstants.LOG_TAG, exception.getMessage(), exception);
                s = "";
            }

            return s;
        }

        /**
         * Hides the dialog opened when the batch was added. Success redraws; failure only toasts,
         * and the locally added members stay in the meeting's list.
         */
        protected void onAddMembersResult(String s) {
            MeetingActivity.this.hideProgressDialog();
            if ("0".equals(s)) {
                MeetingActivity.this.uiHandler.sendEmptyMessage(1);
            } else {
                MeetingActivity.this.toastToMessage(R.string.fail);
            }
        }
    }
}
