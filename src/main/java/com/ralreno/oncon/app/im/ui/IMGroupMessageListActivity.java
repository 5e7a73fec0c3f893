package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.ui.common.IMMessageVideoConfStatusBar;

import unnamed.AtMessageData;
import unnamed.ChatThread;
import unnamed.ConnectionManager2;
import unnamed.ContactNameCache;

/**
 * Chat screen of a group (extra "data" = the group's room id): the group's conversation as the
 * one-to-one screen shows it, in group mode, with the bar of the group's running video
 * conference; an "@" typed picks a member to mention (IMGroupMemberListActivity). The title bar's
 * right button opens the group's members (IMGroupMemMngActivity).
 */
public class IMGroupMessageListActivity extends IMMessageListActivity {
    private static final int REQUEST_AT = 2;
    private EditText editText;
    private String room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        threadType = ChatThread.ThreadType.GROUP;
        super.onCreate(savedInstanceState);
        room = getIntent().getStringExtra("data");
        SIXmppGroupInfo group = ConnectionManager2.getInstance().getGroupInfo(room);
        if (group == null) {
            group = new SIXmppGroupInfo();
            group.groupid = room;
        } else if (!TextUtils.isEmpty(group.name) && getIntent().getStringExtra("entrance") == null) {
            setTitle(group.name);
        }
        titleView.setRightValue(getString(R.string.group));
        IMMessageVideoConfStatusBar bar = (IMMessageVideoConfStatusBar) findViewById(R.id.im_message__videoconf_bar);
        bar.setContactController(new ContactNameCache(this));
        bar.setInfo(group);
        editText = (EditText) findViewById(R.id.im_message__edit);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@') {
                    startActivityForResult(new Intent(IMGroupMessageListActivity.this, IMGroupMemberListActivity.class)
                            .putExtra("groupId", room), REQUEST_AT);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_right) {
            startActivity(new Intent(this, IMGroupMemMngActivity.class).putExtra("groupId", room));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT && resultCode == 10001 && data != null && data.hasExtra("atData")) {
            // the mention takes the place of the "@" typed before the cursor
            AtMessageData atData = (AtMessageData) data.getSerializableExtra("atData");
            int end = editText.getSelectionEnd();
            int start = end > 0 && editText.getText().charAt(end - 1) == '@' ? end - 1 : end;
            editText.getText().replace(start, end, atData.text);
        }
    }
}
