package com.ralreno.oncon.app.im.contact;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

import unnamed.SmsSender;

/**
 * Picks a contact by mobile number and texts it: the "share_text" extra when given (in-app share),
 * else the invitation text (the Me tab's SMS invite).
 */
public class ChooseContactActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sms);
		final EditText number = new EditText(this);
		number.setInputType(InputType.TYPE_CLASS_PHONE);
		Button send = new Button(this);
		send.setText(android.R.string.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = getIntent().hasExtra("share_text") ? getIntent().getStringExtra("share_text")
						: getString(R.string.share_invite_text);
				if (SmsSender.sendSms(ChooseContactActivity.this, number.getText().toString().trim(), text)) {
					finish();
				}
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(number);
		layout.addView(send);
		setContentView(layout);
	}
}
