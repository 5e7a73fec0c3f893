package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.AccountManager;
import unnamed.NicknameDao;
import unnamed.StringUtils2;

/** The user's own info: nickname (as cached by the Me tab) and mobile number. */
public class SelfInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.self_info_title);
		String mobile = StringUtils2.nullToEmpty(AccountManager.getInstance().getMobile());
		String[] nickname = new NicknameDao(AccountManager.getInstance().getUserId()).getNicknameInfo(mobile);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView nameView = new TextView(this);
		nameView.setText(StringUtils2.nullToEmpty(nickname[0]));
		TextView mobileView = new TextView(this);
		mobileView.setText(mobile);
		layout.addView(nameView);
		layout.addView(mobileView);
		setContentView(layout);
	}
}
