package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.GroupInfo;
import unnamed.StringUtils2;

/** My groups (opened from the contacts tab): the groups of the IM store; a tap opens the group chat. */
public class IMGroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView list;
    private ArrayList<GroupInfo> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.my_group));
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
        groups = IMDataDB.getInstance().group_queryAll();
        ArrayList<String> names = new ArrayList<String>();
        for (GroupInfo group : groups) {
            names.add(StringUtils2.isEmpty(group.name) ? group.groupid : group.name);
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, IMGroupMessageListActivity.class).putExtra("data", groups.get(position).groupid));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
