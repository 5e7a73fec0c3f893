package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.PublicAccount;
import unnamed.PublicAccountDao;
import unnamed.PublicAccountSearchAdapter;

/**
 * My public accounts (opened from the contacts tab): the followed ones of the local store
 * (is_attend "1"); a tap opens the account's page. The title's right button opens the list of all
 * public accounts, after which the followed ones are read again.
 */
public class MyPublicAccountListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView list;
    private final ArrayList<PublicAccount> followed = new ArrayList<PublicAccount>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.public_account));
        title.setRightImg(R.drawable.icon_add);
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
        followed.clear();
        for (PublicAccount account : new PublicAccountDao(AccountManager.getInstance().getUserId()).getAll()) {
            if ("1".equals(account.isAttend)) {
                followed.add(account);
            }
        }
        list.setAdapter(new PublicAccountSearchAdapter(this, followed));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_right) {
            startActivity(new Intent(this, PublicAccountListActivity.class));
        } else if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, PublicAccAttentionActivity.class).putExtra("publicAccountData", followed.get(position)));
    }
}
