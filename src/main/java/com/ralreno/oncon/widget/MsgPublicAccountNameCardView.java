package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A public account name card's row: the message's summary text (MsgTextView's setMessage). */
public class MsgPublicAccountNameCardView extends MsgTextView {

	public MsgPublicAccountNameCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
