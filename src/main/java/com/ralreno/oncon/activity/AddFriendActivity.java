package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

/**
 * Add-a-friend screen for a scanned contact (extras "qrcode_mobile", "qrcode_name", "isQRCode"):
 * shows the person and adds them to the contacts with the system's insert form.
 */
public class AddFriendActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String mobile = getIntent().getStringExtra("qrcode_mobile");
        final String name = getIntent().getStringExtra("qrcode_name");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setTitle(getString(R.string.add_friend));
        layout.addView(title);
        TextView text = new TextView(this);
        text.setText(name + "\n" + mobile);
        layout.addView(text);
        Button add = new Button(this);
        add.setText(R.string.add_friend);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    toastToMessage(R.string.fail);
                }
            }
        });
        layout.addView(add);
        setContentView(layout);
    }
}
