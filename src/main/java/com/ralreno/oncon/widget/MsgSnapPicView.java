package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A burn-after-reading picture's row: the message's summary text (MsgTextView's setMessage). */
public class MsgSnapPicView extends MsgTextView {

	public MsgSnapPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
