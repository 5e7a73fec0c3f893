package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.AppRequestParams;
import unnamed.ContactDao;
import unnamed.MemberInfo;
import unnamed.MemberListAdapter;

/**
 * The friends list (opened from the contacts tab): the members that the recommend and attention
 * rows name; a tap opens the member's detail.
 */
public class FriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ArrayList<AppRequestParams> friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.friend));
        layout.addView(title);
        friends = new ContactDao(AccountManager.getInstance().getUserId()).findFriends();
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new MemberListAdapter(this, friends));
        list.setOnItemClickListener(this);
        layout.addView(list);
        setContentView(layout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, ContactDetailActivity.class).putExtra("memberToDetail",
                MemberInfo.from(friends.get(position))));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
