package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shown instead of the level bar while the finger is in the cancel zone: letting go there discards the recording. */
public class CancelSendAudioView extends TextView {
	public CancelSendAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
