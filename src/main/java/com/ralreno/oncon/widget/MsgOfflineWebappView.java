package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** An offline web-app invocation's row: the message's summary text (MsgTextView's setMessage). */
public class MsgOfflineWebappView extends MsgTextView {

	public MsgOfflineWebappView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
