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
import unnamed.ApiResult;
import unnamed.AppRequestParams;
import unnamed.ContactDao;
import unnamed.MemberInfo;
import unnamed.MemberListAdapter;
import unnamed.ServerConfig;
import unnamed.TopContactStore;

/**
 * The top contacts (opened from the contacts tab): the mobiles that set_top_contact answered
 * (TopContactStore), each asked again of the server (query_top_contact), those it no longer holds
 * dropped; shown as the members of the local contacts. A tap opens the member's detail.
 */
public class TopContactActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<AppRequestParams> tops = new ArrayList<AppRequestParams>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.top_contact));
        layout.addView(title);
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setOnItemClickListener(this);
        layout.addView(list);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the detail screen may have set or cancelled one
        new Thread() {
            public void run() {
                final ArrayList<AppRequestParams> members = load();
                runOnUiThread(new Runnable() {
                    public void run() {
                        tops.clear();
                        tops.addAll(members);
                        list.setAdapter(new MemberListAdapter(TopContactActivity.this, tops));
                    }
                });
            }
        }.start();
    }

    private ArrayList<AppRequestParams> load() {
        TopContactStore store = new TopContactStore(AccountManager.getInstance().getAccount());
        ServerConfig config = new ServerConfig(this);
        ContactDao contacts = new ContactDao(AccountManager.getInstance().getUserId());
        ArrayList<AppRequestParams> members = new ArrayList<AppRequestParams>();
        for (String mobile : store.getTopContacts()) {
            ApiResult answer = config.queryTopContact(mobile);
            if (answer != null && "0".equals(answer.getStatus()) && "0".equals(answer.getValue())) {
                store.deleteTopContact(mobile);
                continue;
            }
            AppRequestParams member = contacts.findFirstMemberByMobileLike(mobile);
            if (member == null) {
                member = new AppRequestParams();
                member.name = mobile;
                member.mobile = mobile;
            }
            members.add(member);
        }
        return members;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, ContactDetailActivity.class).putExtra("memberToDetail",
                MemberInfo.from(tops.get(position))));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
