package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A lucky-packet refund's row: the message's summary text (MsgTextView's setMessage). */
public class MsgLuckyPacketRefundView extends MsgTextView {

	public MsgLuckyPacketRefundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
