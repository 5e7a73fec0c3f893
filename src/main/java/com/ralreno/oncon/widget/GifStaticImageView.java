package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** An animated emoticon's row: the message's summary text (MsgTextView's setMessage). */
public class GifStaticImageView extends MsgTextView {

	public GifStaticImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
