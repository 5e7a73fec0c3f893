package com.ralreno.oncon.activity.connections;

import android.os.Bundle;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

/** Private configuration (opened from SettingActivity): a titled page with a back button. */
public class PrivateConfigActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.private_config));
        setContentView(title);
    }
}
