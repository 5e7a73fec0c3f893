package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A sent lucky packet's row: the message's summary text (MsgTextView's setMessage). */
public class MsgLuckyPacketView extends MsgTextView {

	public MsgLuckyPacketView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
