/*
 * A row label shows a sent message's urge state as urge, urged or urge delivered, and opens the
 * urge screen when tapped while un-urged. setMessage stores the message and the receiver name. The
 * send status decides visibility and the urge status picks the label text. Clicks are taken on the
 * whole view, which registers itself as listener in initView.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgUrgeActivity;

import java.util.ArrayList;

/**
 * 消息催的状态：催消息，已催，已送达
 */
public class MsgUrgeStatusView extends LinearLayout implements
		View.OnClickListener {

	private TextView memoView;
	private int position;
	private SIXmppMessage message;
	private String receiverName;

	public MsgUrgeStatusView(Context context) {
		super(context);
		initView();
	}

	public MsgUrgeStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MsgUrgeStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_urgestatus, this);
		setOnClickListener(this);
		memoView = (TextView) findViewById(R.id.memo);
	}

	public void setMessage(SIXmppMessage message, String receiverName) {
		this.message = message;
		this.receiverName = receiverName;
		updateVisibility();
	}

	private void updateVisibility() {
		switch(message.status) {
			case STATUS_NULL://无提醒
			case STATUS_ERROR://无提醒
			case STATUS_DRAFT://无提醒
				// Unsent, failed and draft messages have nothing to urge, so the label is hidden.
				setVisibility(View.GONE);
				break;
			case STATUS_SENT://已发送
			case STATUS_ARRIVED://已到达
				setVisibility(View.VISIBLE);
				updateText();
				break;
			case STATUS_READED://已读
				// Once a message is read, an un-urged one no longer offers urging, while urged
				// ones keep showing their state.
				if(message.urgestatus == SIXmppMessage.UrgeStatus.UNURGE) {
					setVisibility(View.GONE);
				} else {
					setVisibility(View.VISIBLE);
					updateText();
				}
				break;
		}
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	private void updateText() {
		switch(message.urgestatus) {
			case UNURGE://未催
				memoView.setText(R.string.urge);
				break;
			case URGE://已催
				memoView.setText(R.string.urged);
				break;
			case URGE_ARRIVED://已送达
				memoView.setText(R.string.urge_arrived);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The label text stands for the state: only the un-urged text opens the urge screen, so
		// taps on the urged or delivered labels do nothing.
		if (getResources().getString(R.string.urge).equals(memoView.getText())) {//未催，进入开催界面
			Intent intent = new Intent(getContext(), MsgUrgeActivity.class);
			ArrayList<String[]> receivers = new ArrayList<String[]>();
			// The single one-to-one receiver is passed as a list of one [address, display name]
			// pair, together with isGroup false and the message itself.
			receivers.add(new String[]{message.to, receiverName});
			intent.putExtra("receiver", receivers);
			intent.putExtra("isGroup", false);
			intent.putExtra("msg", message);
			getContext().startActivity(intent);
		}
	}
}
