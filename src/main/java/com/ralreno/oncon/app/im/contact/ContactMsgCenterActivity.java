package com.ralreno.oncon.app.im.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * Contact centre, opened with a "launch" mode. Mode 8 (the Me tab's invite by email) asks for an
 * address and opens the mail app with the invitation; other modes (meeting member picking) have
 * no contact list here and say so.
 */
public class ContactMsgCenterActivity extends Activity {
	private static final int LAUNCH_INVITE_EMAIL = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("launch", 0) != LAUNCH_INVITE_EMAIL) {
			Toast.makeText(this, R.string.contact_list_unavailable, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setTitle(R.string.enter_emp_email);
		final EditText address = new EditText(this);
		address.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		Button send = new Button(this);
		send.setText(android.R.string.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.getText().toString().trim()));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_invite_text));
				try {
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Toast.makeText(ContactMsgCenterActivity.this, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
				}
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(address);
		layout.addView(send);
		setContentView(layout);
	}
}
