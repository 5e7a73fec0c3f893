package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A location message's row: the message's summary text (MsgTextView's setMessage). */
public class LocationView extends MsgTextView {

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
