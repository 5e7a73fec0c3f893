package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A SIP message's row: the message's summary text (MsgTextView's setMessage). */
public class MsgSIPView extends MsgTextView {

	public MsgSIPView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
