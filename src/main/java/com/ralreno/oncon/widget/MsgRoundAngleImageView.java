package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The head beside a chat row: the sender's head picture by mobile; its content description is the sender's name. */
public class MsgRoundAngleImageView extends HeadImageView {
	/** Set on the incoming rows of a group chat, whose heads are the members'. */
	public boolean groupMember;

	public MsgRoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHead(String mobile, String name) {
		setMobile(mobile);
		setContentDescription(name);
	}
}
