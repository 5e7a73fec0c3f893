package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import unnamed.ShareHelper;

/**
 * Edits a text and shares it: MESSAGE_TYPE 1005 (the Me tab's Weibo entry) goes to Sina Weibo,
 * anything else (the in-app friend-circle share, extra "share_text") too, as it is the one text channel.
 */
public class ShareAllEdit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.share_to_weibo);
		final EditText text = new EditText(this);
		if (getIntent().hasExtra("share_text")) {
			text.setText(getIntent().getStringExtra("share_text"));
		} else if (getIntent().getIntExtra("MESSAGE_TYPE", 0) == 1005) {
			text.setText(R.string.share_invite_text);
		}
		Button send = new Button(this);
		send.setText(android.R.string.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction(ShareAllEdit.this).setPlatform(SHARE_MEDIA.SINA).withText(text.getText().toString())
						.setCallback(ShareHelper.shareListener).share();
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(send);
		setContentView(layout);
	}
}
