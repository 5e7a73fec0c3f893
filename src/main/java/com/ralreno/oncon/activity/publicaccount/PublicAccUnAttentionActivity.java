package com.ralreno.oncon.activity.publicaccount;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.PublicAccount;

/** A public account not followed yet (extra "publicAccountData"): its name and description. */
public class PublicAccUnAttentionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicAccount account = (PublicAccount) getIntent().getSerializableExtra("publicAccountData");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(account.name);
        layout.addView(title);
        TextView desc = new TextView(this);
        desc.setText(account.desc);
        layout.addView(desc);
        setContentView(layout);
    }
}
