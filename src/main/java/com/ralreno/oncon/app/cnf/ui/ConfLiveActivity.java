package com.ralreno.oncon.app.cnf.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import me.yokeyword.indexablerv.IndexableLayout;
import unnamed.ConfContact;
import unnamed.ConfContactAdapter;
import unnamed.ConfInfo;
import unnamed.ConfListener;
import unnamed.ConfMember;
import unnamed.ConfMemberPresenter;
import unnamed.ContactManager;
import unnamed.ContactNameCache;
import unnamed.IndexContract;
import unnamed.SelectedContacts;

/**
 * A live video conference (extra "confid"): its members in an indexed list; a tap opens the
 * member's actions (ConfMemberPresenter); the title's right button picks contacts to call in. It
 * listens under "LISTENER_IM_CONF_LIVE" for refreshes.
 */
public class ConfLiveActivity extends BaseActivity implements ConfListener {
    private ConfInfo conf = new ConfInfo();
    private ConfMemberPresenter presenter;
    private ConfContactAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conf.confId = getIntent().getStringExtra("confid");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.topLayout);
        LinearLayout title = new LinearLayout(this);
        layout.addView(title);
        title.addView(titleButton(R.id.common_title_TV_left, R.string.back));
        title.addView(titleButton(R.id.common_title_TV_right, R.string.invite));
        IndexableLayout list = new IndexableLayout(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        adapter = new ConfContactAdapter(this);
        list.setAdapter(adapter);
        adapter.setItemClickListener(new IndexContract.ItemClickListener<ConfContact>() {
            public void onItemClick(View v, int originalPosition, int currentPosition, ConfContact item) {
                for (ConfMember member : conf.members) {
                    if (member.mobile.equals(item.mobile)) {
                        presenter.showMemberMenu(member);
                    }
                }
            }
        });
        presenter = new ConfMemberPresenter(this, conf);
        MyApplication.getInstance().addListener("LISTENER_IM_CONF_LIVE", this);
        presenter.refreshConfInfo();
    }

    /** Back from the contact picker (launch 24): the picked numbers are called into the conference. */
    protected void onResume() {
        super.onResume();
        SelectedContacts selected = ContactManager.getInstance().getSelectedContacts();
        if (!TextUtils.isEmpty(selected.getNumbers())) {
            HashMap<String, Object> picked = new HashMap<String, Object>();
            for (String number : selected.getNumbers().split(",")) {
                picked.put(number, number);
            }
            ContactManager.getInstance().clearSelectedContacts();
            presenter.callMembers(picked);
        }
    }

    public void onClick(View view) {
        super.onClick(view);
        if (R.id.common_title_TV_left == view.getId()) {
            presenter.close();
        } else if (R.id.common_title_TV_right == view.getId()) {
            presenter.openMsgCenter();
        }
    }

    private TextView titleButton(int id, int text) {
        TextView button = new TextView(this);
        button.setId(id);
        button.setText(text);
        button.setPadding(24, 24, 24, 24);
        button.setOnClickListener(this);
        return button;
    }

    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeListener("LISTENER_IM_CONF_LIVE", this);
    }

    public void onConfRefresh() {
        ContactNameCache names = new ContactNameCache(this);
        conf.invitees.clear();
        for (ConfMember member : conf.members) {
            ConfContact contact = new ConfContact();
            contact.mobile = member.mobile;
            contact.name = names.getDisplayName(member.mobile);
            contact.index = contact.name;
            conf.invitees.add(contact);
        }
        adapter.loadData(conf.invitees, null);
    }

    /** A live-conference notice (IM): the conference is read again. */
    public void onConfData(HashMap<String, String> data) {
        presenter.refreshConfInfo();
    }
}
