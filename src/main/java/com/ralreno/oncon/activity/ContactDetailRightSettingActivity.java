package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

/** The settings page of a contact (extra "mobile"). */
public class ContactDetailRightSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.contact_settings));
        layout.addView(title);
        TextView mobile = new TextView(this);
        mobile.setText(getIntent().getStringExtra("mobile"));
        layout.addView(mobile);
        setContentView(layout);
    }
}
