package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

/** Beside a sent row: sent, arrived or read. */
public class MsgSendStatusView extends TextView {
	/** Whether the message has reached a state worth showing. */
	public boolean needShow;
	private int position;

	public MsgSendStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** groupId is the group's id in a group chat, else "". */
	public void setStatus(SIXmppMessage message, String groupId) {
		switch (message.status) {
			case STATUS_SENT:
				setText(R.string.im_msg_sent);
				break;
			case STATUS_ARRIVED:
				setText(R.string.im_msg_arrived);
				break;
			case STATUS_READED:
				setText(R.string.im_msg_read);
				break;
			default:
				setText("");
		}
		needShow = getText().length() > 0;
	}
}
