/*
 * Shows the user's instant meetings and a remaining-time figure, and refreshes both from the
 * server while the screen is visible. onCreate binds the list view to the meetings list, registers
 * the activity as a conference listener on the shared UserAccount and creates the timer. onResume
 * then schedules a task that starts a balance query and a list sync at once and again every five
 * minutes. Both background tasks call ConferenceApi and turn the returned enum into its ordinal as
 * text, treating "0" as success; on success they copy data from UserAccount into the views.
 * Tapping a row opens that meeting's screen, and the start button opens the create-meeting screen.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.ConferenceApi;
import unnamed.ConferenceListener;
import unnamed.Conference;
import unnamed.Logger;
import unnamed.MyMeetingAdapter;
import unnamed.UserAccount;

/**
 * 即时会议列表
 *
 */
public class InstantMeetingNewActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ConferenceListener {

    private TextView surplusTimeView;
    private ListView meetingList;
    private TextView startMeetingButton;

    /**
     * Created in initData and cancelled only in onDestroy; onPause cancels just the task, so the
     * same timer is reused on every resume.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    private ConferenceApi meetingManager;
    private MyMeetingAdapter meetingAdapter;
    /**
     * The same list instance is handed to the adapter, so it must be refilled in place rather than
     * replaced.
     */
    private ArrayList<Conference> meetings;

    private RemainingTimeTask remainingTimeTask;
    private SyncMeetingListTask syncMeetingListTask;

    public InstantMeetingNewActivity() {
        this.remainingTimeTask = new RemainingTimeTask();
        this.syncMeetingListTask = new SyncMeetingListTask();
        this.meetings = new ArrayList();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Order matters: initViews needs the meetings list built in the constructor, and initData
        // must create refreshTimer before onResume schedules on it.
        this.initLayout();
        this.initViews();
        this.initManager();
        this.initData();
    }

    protected void onResume() {
        super.onResume();
        // A new TimerTask is built on each resume because a cancelled TimerTask cannot be
        // scheduled again. Delay 0 and period 300000 ms give one run immediately, then one every
        // five minutes.
        this.refreshTask = new TimerTask() {
            public void run() {
                if (InstantMeetingNewActivity.this.remainingTimeTask != null) {
                    // A query that is still running is not overlapped; a finished one is replaced,
                    // since a task instance runs only once.
                    if (InstantMeetingNewActivity.this.remainingTimeTask.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    }

                    if (InstantMeetingNewActivity.this.remainingTimeTask.getStatus() == AsyncTask.Status.FINISHED) {
                        InstantMeetingNewActivity.this.remainingTimeTask = new InstantMeetingNewActivity.RemainingTimeTask();
                    }

                    InstantMeetingNewActivity.this.remainingTimeTask.execute(new String[0]);
                }

                InstantMeetingNewActivity.this.startSyncTask();
            }
        };
        this.refreshTimer.scheduleAtFixedRate(this.refreshTask, 0L, 300000L);
    }

    protected void onPause() {
        super.onPause();
        this.refreshTask.cancel();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData, so the shared account stops calling back into
        // this destroyed screen.
        UserAccount.getInstance().listeners.remove(this);
        this.refreshTimer.cancel();
    }

    public void initLayout() {
        this.setContentView(R.layout.activity_new_instantmeeting);
    }

    public void initViews() {
        this.surplusTimeView = (TextView) this.findViewById(R.id.meeting_surplus_time_TV);
        this.meetingList = (ListView) this.findViewById(R.id.current_instant_metting);
        this.meetingList.setOnItemClickListener(this);
        this.startMeetingButton = (TextView) this.findViewById(R.id.start_meeting_Btn);
        this.meetingAdapter = new MyMeetingAdapter(this, this.meetings);
        this.meetingList.setAdapter(this.meetingAdapter);

    }

    private void initManager() {
        this.meetingManager = new ConferenceApi();
    }

    private void initData() {
        // Puts the logged-in mobile number on the shared account before any ConferenceApi call
        // reads UserAccount.
        UserAccount.getInstance().userName = AccountManager.getInstance().getMobile();
        UserAccount.getInstance().listeners.add(this);
        this.refreshTimer = new Timer();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position is looked up in the adapter's own list, which holds the rows as they
        // are shown.
        Conference conference = this.meetings.get(i);
        Intent intent = new Intent(this, MeetingActivity.class);
        intent.putExtra("confid", conference.conferenceName);
        startActivity(intent);
    }

    /**
     * Redraws from the local conference list at once, then asks the server for a fresh list.
     */
    public void onConferenceAdded(Conference conference) {
        this.updateMeetingList();
        this.startSyncTask();
    }

    public void onConferenceRemoved(Conference conference) {
        this.updateMeetingList();
        this.startSyncTask();
    }

    public void onConferenceChanged(Conference conference) {
    }

    public void onConferencesUpdated(List<Conference> list) {
    }

    /**
     * Synchronized because it is reached both from the timer thread and from listener callbacks;
     * the status checks keep at most one sync in flight.
     */
    private synchronized void startSyncTask() {
        if (this.syncMeetingListTask != null) {
            if (this.syncMeetingListTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            if (this.syncMeetingListTask.getStatus() == AsyncTask.Status.FINISHED) {
                this.syncMeetingListTask = new InstantMeetingNewActivity.SyncMeetingListTask();
            }
            this.syncMeetingListTask.execute(new String[0]);
        }
    }

    public void onClick(View view) {
        super.onClick(view);
        if (R.id.common_title_TV_left == view.getId()) {
            finish();
        } else if (R.id.start_meeting_Btn == view.getId()) {
            Intent intent = new Intent(this, CreateMeetingActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * Copies the shared conferences into the adapter's list, so after each call the rows mirror
     * UserAccount.conferences.
     */
    private void updateMeetingList() {
        this.meetings.clear();
        this.meetings.addAll(UserAccount.getInstance().conferences);
        this.meetingAdapter.notifyDataSetChanged();
    }

    class SyncMeetingListTask extends AsyncTask {
        protected Object doInBackground(Object[] objects) {
            return this.fetchMeetings((String[]) objects);
        }

        protected void onPostExecute(Object o) {
            this.onMeetingsSynced((String) o);
        }

        /**
         * Returns the ordinal of the enum from listConferences as text, e.g. "0" for its first
         * constant; any exception is logged and gives "", which the result handler does not
         * accept.
         */
        protected String fetchMeetings(String... arr) {
            String s;
            try {
                s = "" + InstantMeetingNewActivity.this.meetingManager
                        .listConferences(UserAccount.getInstance()).ordinal();
            } catch (Exception exception) {
                Logger.error(AppConstants.LOG_TAG, exception.getMessage(),
                        exception);
                s = "";
            }

            return s;
        }

        /**
         * On success every registered listener gets the refreshed list, each call in its own try
         * so one failing listener does not stop the rest. This screen's own onConferencesUpdated
         * does nothing, so the updateMeetingList call below is what redraws its rows.
         */
        protected void onMeetingsSynced(String s) {
            if ("0".equals(s)) {
                Iterator iterator = UserAccount.getInstance().listeners
                        .iterator();

                while (iterator.hasNext()) {
                    ConferenceListener conferencelistener = (ConferenceListener) iterator
                            .next();

                    try {
                        conferencelistener.onConferencesUpdated(UserAccount
                                .getInstance().conferences);
                    } catch (Exception exception) {
                    }
                }

                InstantMeetingNewActivity.this.updateMeetingList();
            }
        }
    }

    class RemainingTimeTask extends AsyncTask {
        protected Object doInBackground(Object[] objects) {
            return this.fetchRemainingTime((String[]) objects);
        }

        protected void onPostExecute(Object o) {
            this.showRemainingTime((String) o);
        }

        protected String fetchRemainingTime(String... arr) {
            String s;
            try {
                s = "" + InstantMeetingNewActivity.this.meetingManager
                        .queryBalance(UserAccount.getInstance()).ordinal();
            } catch (Exception exception) {
                Logger.error(AppConstants.LOG_TAG, exception.getMessage(),
                        exception);
                s = "";
            }
            return s;
        }

        /**
         * Only a "0" result writes the account's balance text into the remaining-time view; any
         * failure leaves the previous text.
         */
        protected void showRemainingTime(String s) {
            if ("0".equals(s)) {
                InstantMeetingNewActivity.this.surplusTimeView.setText(UserAccount.getInstance().balance);
            }
        }
    }
}
