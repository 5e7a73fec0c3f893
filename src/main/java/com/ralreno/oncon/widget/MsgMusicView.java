package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A music message's row: the message's summary text (MsgTextView's setMessage). */
public class MsgMusicView extends MsgTextView {

	public MsgMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Marks the row as the one playing (a pause sign; a play sign when stopped). */
	public void showPlaying() {
		setSelected(true);
		setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_pause, 0, 0, 0);
	}

	public void showStopped() {
		setSelected(false);
		setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0);
	}
}
