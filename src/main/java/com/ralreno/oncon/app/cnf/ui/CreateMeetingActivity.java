package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.Conference;
import unnamed.ConferenceApi;
import unnamed.ConferenceListener;
import unnamed.ConferenceMember;
import unnamed.ContactManager;
import unnamed.Logger;
import unnamed.MeetingMemberAdapter;
import unnamed.SelectedContacts;
import unnamed.StringUtils2;
import unnamed.UserAccount;

/**
 * Starts an instant meeting: the user (first tile) and the members picked with the contact picker
 * (the add tile, launch code 5, back through onNewIntent), at most 16 in all. The new meeting is
 * told to the listeners and opened in MeetingActivity.
 */
public class CreateMeetingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText subjectView;
    private MeetingMemberAdapter membersAdapter;
    private List<ConferenceMember> members = new ArrayList<ConferenceMember>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting);
        subjectView = (EditText) findViewById(R.id.meeting_subject_ET);
        UserAccount.getInstance().userName = AccountManager.getInstance().getMobile();
        ConferenceMember host = new ConferenceMember();
        host.userName = UserAccount.getInstance().userName;
        members.add(host);
        GridView grid = (GridView) findViewById(R.id.meeting_members_GV);
        membersAdapter = new MeetingMemberAdapter(this, members);
        grid.setAdapter(membersAdapter);
        grid.setOnItemClickListener(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    protected void onResume() {
        super.onResume();
        if (getIntent().getIntExtra("launch", 0) != 5) {
            return;
        }
        SelectedContacts selected = ContactManager.getInstance().getSelectedContacts();
        if (!TextUtils.isEmpty(selected.getNumbers())) {
            String[] numbers = selected.getNumbers().split(",");
            if (numbers.length + members.size() > 16) {
                toastToMessage(R.string.instant_meeting_atmost_memcount);
            } else {
                for (String n : numbers) {
                    String number = StringUtils2.normalizeMobile(n);
                    if (findMember(number) == null) {
                        ConferenceMember member = new ConferenceMember();
                        member.userName = number;
                        members.add(member);
                    }
                }
                membersAdapter.notifyDataSetChanged();
            }
        }
        ContactManager.getInstance().clearSelectedContacts();
    }

    private ConferenceMember findMember(String number) {
        for (ConferenceMember member : members) {
            if (member.userName.equals(number)) {
                return member;
            }
        }
        return null;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the add tile follows the members
        if (position == members.size()) {
            Intent intent = new Intent(this, ContactMsgCenterActivity.class);
            intent.putExtra("launch", 5);
            intent.putExtra("enterence", CreateMeetingActivity.class.getName());
            startActivity(intent);
        }
    }

    public void onClick(View view) {
        super.onClick(view);
        if (R.id.common_title_TV_left == view.getId()) {
            finish();
        } else if (R.id.create_meeting_Btn == view.getId()) {
            showProgressDialog(R.string.wait, false);
            new CreateTask().execute(subjectView.getText().toString().trim());
        }
    }

    class CreateTask extends AsyncTask<String, Integer, Integer> {
        protected Integer doInBackground(String... params) {
            try {
                return new ConferenceApi().createConference(params[0], members.subList(1, members.size()),
                        UserAccount.getInstance()).ordinal();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                return -1;
            }
        }

        protected void onPostExecute(Integer result) {
            hideProgressDialog();
            if (result != 0) {
                toastToMessage(R.string.fail);
                return;
            }
            List<Conference> conferences = UserAccount.getInstance().conferences;
            Conference conference = conferences.get(conferences.size() - 1);
            for (ConferenceListener listener : UserAccount.getInstance().listeners) {
                listener.onConferenceAdded(conference);
            }
            Intent intent = new Intent(CreateMeetingActivity.this, MeetingActivity.class);
            intent.putExtra("confid", conference.conferenceName);
            startActivity(intent);
            finish();
        }
    }
}
