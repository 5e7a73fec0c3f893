package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An app tile: the icon with an unread count in its corner (hidden at "0"), a download progress
 * bar shown in the icon's place while the app downloads, and the name below.
 */
public class ImageViewWithNum extends LinearLayout {

	/** The download progress of the tile, 0 to its maximum. */
	public static class ProgressView extends ProgressBar {
		public ProgressView(Context context) {
			super(context, null, android.R.attr.progressBarStyleHorizontal);
		}

		public void setMaxProgress(int max) {
			setMax(max);
		}
	}

	public final ImageView icon;
	public final ProgressView progressView;
	public int totalSize;
	public int currentSize;
	private final TextView notiView;
	private final TextView nameView;

	public ImageViewWithNum(Context context) {
		this(context, null);
	}

	public ImageViewWithNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		FrameLayout frame = new FrameLayout(context);
		icon = new ImageView(context);
		frame.addView(icon, new FrameLayout.LayoutParams(size, size));
		progressView = new ProgressView(context);
		progressView.setVisibility(View.GONE);
		frame.addView(progressView, new FrameLayout.LayoutParams(size, size));
		notiView = new TextView(context);
		notiView.setTextColor(Color.WHITE);
		notiView.setBackgroundColor(0xFFE53935);
		frame.addView(notiView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		addView(frame, new LayoutParams(size, size));
		nameView = new TextView(context);
		nameView.setGravity(Gravity.CENTER);
		nameView.setSingleLine(true);
		addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	public void setNoti(String count) {
		notiView.setText(count);
	}

	public void setIvBtn(int resId) {
		icon.setImageResource(resId);
	}

	/** Applies the name, icon and count set before: the count shows unless it is "0" or empty. */
	public void refresh() {
		CharSequence count = notiView.getText();
		notiView.setVisibility(count.length() == 0 || "0".contentEquals(count) ? View.GONE : View.VISIBLE);
	}
}
