package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A music message's row: the message's summary text (MsgTextView's setMessage). */
public class MsgMusicView extends MsgTextView {

	public MsgMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Marks the row as the one playing. */
	public void showPlaying() {
		setSelected(true);
	}

	public void showStopped() {
		setSelected(false);
	}
}
