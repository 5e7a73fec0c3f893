package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A talking picture's row: the message's summary text (MsgTextView's setMessage). */
public class TalkPicView extends MsgTextView {

	public TalkPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
