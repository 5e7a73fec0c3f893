package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A news message's row: the message's summary text (MsgTextView's setMessage). */
public class MsgNewsView extends MsgTextView {

	public MsgNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
