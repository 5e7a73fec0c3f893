/*
 * Screen for sending a packet to one person, where the packet view comes from the layout and gets
 * the intent's "data" extra as its scene type; the left title button closes the screen and the
 * right one opens help.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.LuckyPacketHelper;

public class LuckyPacketPersonActivity extends BaseActivity {

	private TitleView titleView;
	PersonPacketView personView;
	LuckyPacketHelper packetSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_luckypacket_send_person);
		packetSender = new LuckyPacketHelper(this);

		initViews();
	}



	private void initViews() {
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setBG(R.color.luckypacket_my_head_bg);

		personView = (PersonPacketView) findViewById(R.id.packet);
		// The view is created by setContentView, so its scene type can only be set after that
		// call.
		personView.sceneType = getIntent().getStringExtra("data");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.common_title_TV_left) {
			finish();
		}
		else if (i == R.id.common_title_TV_right) {
			packetSender.openHelp();
		}
	}

}
