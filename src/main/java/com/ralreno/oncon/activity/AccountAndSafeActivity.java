package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

/** Account and safety settings (opened from SettingActivity): the change-mobile row when the server allows it. */
public class AccountAndSafeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_and_safe);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(R.string.account_and_safe);
        layout.addView(text);
        TextView changeMobile = new TextView(this);
        changeMobile.setId(R.id.account_change_mobile);
        changeMobile.setPadding(0, 24, 0, 24);
        changeMobile.setText(R.string.change_mobile);
        changeMobile.setVisibility(MyApplication.getInstance().preferences.isChangeMobileEnabled() ? View.VISIBLE : View.GONE);
        changeMobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(AccountAndSafeActivity.this, RegisterActivity1.class).putExtra("isChangeMobile", true));
            }
        });
        layout.addView(changeMobile);
        setContentView(layout);
    }
}
