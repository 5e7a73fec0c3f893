package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The picture of an image or video message; direction is the side of its bubble (0 incoming, 1 outgoing). */
public class BubbleImageView extends ImageView {
	public int direction;

	public BubbleImageView(Context context) {
		super(context);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
