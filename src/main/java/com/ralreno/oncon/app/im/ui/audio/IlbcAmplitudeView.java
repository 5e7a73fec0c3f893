package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.googlecode.androidilbc.IlbcRecorder;

/** The microphone's level while recording: a bar that grows with the recorder's loudest level, redrawn every 200 ms. */
public class IlbcAmplitudeView extends TextView {
	private IlbcRecorder recorder;
	private boolean running;

	private final Runnable update = new Runnable() {
		public void run() {
			if (running) {
				int level = recorder == null ? 0 : recorder.getMaxAmplitude() * 10 / 32768;
				StringBuilder bar = new StringBuilder();
				for (int i = 0; i <= level; i++) {
					bar.append('\u258d');
				}
				setText(bar);
				postDelayed(this, 200);
			}
		}
	};

	public IlbcAmplitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIlbcRecorder(IlbcRecorder recorder) {
		this.recorder = recorder;
	}

	public void startAnimation() {
		running = true;
		setVisibility(VISIBLE);
		post(update);
	}

	public void stopAnimation() {
		running = false;
		removeCallbacks(update);
		setVisibility(GONE);
	}
}
