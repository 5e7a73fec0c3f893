package com.ralreno.oncon.activity.connections;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ContactDetailActivity;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.ConnectionsAdapter;
import unnamed.Logger;
import unnamed.MemberInfo;
import unnamed.RegStatusManager;

/**
 * My connections (the contacts tab's "mycircle" row): the phone's contacts, each marked as a user
 * of the app when the server says so (query_reg_status); a tap opens the contact's detail.
 */
public class ConnectionsMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RegStatusManager.RegStatusListener {
    private final ArrayList<ConnectionsInfo> connections = new ArrayList<ConnectionsInfo>();
    private ConnectionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.mycircle));
        layout.addView(title);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        readPhoneContacts();
        adapter = new ConnectionsAdapter(this, connections, 1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        layout.addView(list);
        setContentView(layout);
        final RegStatusManager regStatus = new RegStatusManager(this, AccountManager.getInstance().getAccount());
        regStatus.setListener(this);
        new Thread() {
            public void run() {
                for (ConnectionsInfo info : new ArrayList<ConnectionsInfo>(connections)) {
                    regStatus.query(info.phone);
                }
            }
        }.start();
    }

    private void readPhoneContacts() {
        String[] columns = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
        Cursor c = null;
        try {
            c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " asc");
            while (c != null && c.moveToNext()) {
                ConnectionsInfo info = new ConnectionsInfo();
                info.name = c.getString(0);
                info.phone = c.getString(1) == null ? "" : c.getString(1).replaceAll("[ -]", "");
                info.onconUser = RegStatusManager.UNREGISTERED;
                info.relation = "1";
                connections.add(info);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onRegStatusChanged(final String mobile, final String status) {
        runOnUiThread(new Runnable() {
            public void run() {
                for (ConnectionsInfo info : connections) {
                    if (info.phone.equals(mobile)) {
                        info.onconUser = status;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRegStatusList(List<String[]> list) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberInfo member = new MemberInfo();
        member.name = connections.get(position).name;
        member.mobile = connections.get(position).phone;
        member.mobileHidden = "0";
        startActivity(new Intent(this, ContactDetailActivity.class).putExtra("memberToDetail", member));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
