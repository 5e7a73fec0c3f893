package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A call record's row: the message's summary text (MsgTextView's setMessage). */
public class MsgSIPCallView extends MsgTextView {

	public MsgSIPCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
