package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.AccountManager;
import unnamed.NicknameDao;
import unnamed.StringUtils2;

/** The user's own info: nickname (as cached by the Me tab) and mobile number; a row opens the delivery addresses. */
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
		TextView addressRow = new TextView(this);
		addressRow.setId(R.id.self_info_address);
		addressRow.setPadding(0, 24, 0, 24);
		addressRow.setText(R.string.delivery_address);
		addressRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SelfInfoActivity.this, SettingRecGoodsActivity.class));
			}
		});
		layout.addView(addressRow);
		setContentView(layout);
	}
}
