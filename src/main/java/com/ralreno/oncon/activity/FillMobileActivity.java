package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * Asked for after a work-number login that needs a mobile number (extras "workName", "password"):
 * the user enters the mobile number and the login screen logs in with it and the same password.
 */
public class FillMobileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fill_mobile);
        final String password = getIntent().getStringExtra("password");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView work = new TextView(this);
        work.setText(getIntent().getStringExtra("workName"));
        final EditText mobile = new EditText(this);
        mobile.setHint(R.string.mobile);
        Button ok = new Button(this);
        ok.setText(R.string.confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mobile.getText())) {
                    return;
                }
                Intent intent = new Intent(FillMobileActivity.this, LoginActivity.class);
                intent.putExtra("username", mobile.getText().toString());
                intent.putExtra("password", password);
                startActivity(intent);
                finish();
            }
        });
        layout.addView(work);
        layout.addView(mobile);
        layout.addView(ok);
        setContentView(layout);
    }
}
