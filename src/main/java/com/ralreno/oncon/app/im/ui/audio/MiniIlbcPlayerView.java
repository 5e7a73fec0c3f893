package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.widget.MsgTextView;

/** A voice message's row: the message's summary text (MsgTextView's setMessage). */
public class MiniIlbcPlayerView extends MsgTextView {

	public MiniIlbcPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
