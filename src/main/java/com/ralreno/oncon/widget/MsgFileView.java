package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A file message's row: the message's summary text (MsgTextView's setMessage). */
public class MsgFileView extends MsgTextView {

	public MsgFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
