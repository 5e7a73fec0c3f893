package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;

/** Urge the receivers of a sent message (extras "receiver" = list of {id, name}, "isGroup", "msg"): shows who and what. */
public class MsgUrgeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.urge);
		@SuppressWarnings("unchecked")
		ArrayList<String[]> receivers = (ArrayList<String[]>) getIntent().getSerializableExtra("receiver");
		SIXmppMessage msg = (SIXmppMessage) getIntent().getSerializableExtra("msg");
		StringBuilder text = new StringBuilder();
		if (receivers != null) {
			for (String[] receiver : receivers) {
				text.append(receiver[1] == null || receiver[1].length() == 0 ? receiver[0] : receiver[1]).append('\n');
			}
		}
		if (msg != null) {
			text.append(msg.textContent);
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
