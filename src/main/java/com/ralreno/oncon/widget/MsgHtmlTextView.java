package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A rich-text message's row: the message's summary text (MsgTextView's setMessage). */
public class MsgHtmlTextView extends MsgTextView {

	public MsgHtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
