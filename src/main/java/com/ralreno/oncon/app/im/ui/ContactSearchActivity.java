package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ContactDetailActivity;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.AppRequestParams;
import unnamed.ContactDao;
import unnamed.MemberInfo;
import unnamed.MemberListAdapter;

/**
 * The contact search (the contacts tab's search bar, request 999): the local members whose mobile
 * holds the typed digits, or whose name, mobile or department holds the typed text; nothing for
 * an empty text. A tap opens the member's detail.
 */
public class ContactSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<AppRequestParams> found = new ArrayList<AppRequestParams>();
    private ContactDao contacts;
    private MemberListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contacts = new ContactDao(AccountManager.getInstance().getUserId());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText edit = new EditText(this);
        edit.setId(R.id.search_bar);
        edit.setSingleLine(true);
        edit.setHint(R.string.search_memo_message);
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        layout.addView(edit);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new MemberListAdapter(this, found);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        layout.addView(list);
        setContentView(layout);
    }

    private void search(String keyword) {
        found.clear();
        if (keyword.length() > 0) {
            ArrayList<AppRequestParams> members = keyword.matches("[0-9]+") ? contacts.searchMembersByMobileLike(keyword)
                    : contacts.searchMembersByKeyword(keyword);
            if (members != null) {
                found.addAll(members);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, ContactDetailActivity.class).putExtra("memberToDetail",
                MemberInfo.from(found.get(position))));
    }
}
