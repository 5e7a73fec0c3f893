package com.ralreno.oncon.app.cnf.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.ContactNameCache;

/** One member of a meeting (extras "confid" and "memberid"): head, name and number. */
public class MeetingMemberActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String memberId = getIntent().getStringExtra("memberid");
        setTitle(getIntent().getStringExtra("confid"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        HeadImageView head = new HeadImageView(this);
        head.setMobile(memberId);
        layout.addView(head, new LinearLayout.LayoutParams(160, 160));
        TextView name = new TextView(this);
        name.setText(new ContactNameCache(this).getDisplayName(memberId));
        layout.addView(name);
        TextView number = new TextView(this);
        number.setText(memberId);
        layout.addView(number);
        setContentView(layout);
    }
}
