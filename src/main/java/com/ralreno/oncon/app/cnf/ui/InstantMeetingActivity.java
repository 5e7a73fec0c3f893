package com.ralreno.oncon.app.cnf.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.onconference.data.ConferenceDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType;

import unnamed.Conference;
import unnamed.ConferenceMember;
import unnamed.ConferenceMemberAdapter;
import unnamed.ContactNameCache;
import unnamed.UserAccount;

/**
 * The members of one instant meeting (extra "confid") with their call buttons: call, SIP call,
 * hang up and remove (ConferenceMemberAdapter).
 */
public class InstantMeetingActivity extends BaseActivity implements ConferenceMemberAdapter.MemberChangeListener {
    private ConferenceMemberAdapter adapter;

    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Conference meeting = UserAccount.getInstance().findConference(getIntent().getStringExtra("confid"));
        if (meeting == null) {
            finish();
            return;
        }
        ConferenceDataType conference = new ConferenceDataType();
        conference.conferenceName = meeting.conferenceName;
        ContactNameCache names = new ContactNameCache(this);
        for (ConferenceMember m : meeting.members) {
            ConferenceMemberDataType member = new ConferenceMemberDataType();
            member.onconid = m.userName;
            member.nickname = names.getDisplayName(m.userName);
            member.status = "2".equals(m.status) ? ConferenceMemberDataType.Status.INCALL
                    : "1".equals(m.status) ? ConferenceMemberDataType.Status.CALLING : ConferenceMemberDataType.Status.HUNGUP;
            conference.addMember(member);
        }
        ListView list = new ListView(this);
        adapter = new ConferenceMemberAdapter(this, conference, this, handler, list);
        list.setAdapter(adapter);
        setContentView(list);
    }

    public void onMemberChanged() {
        adapter.notifyDataSetChanged();
    }
}
