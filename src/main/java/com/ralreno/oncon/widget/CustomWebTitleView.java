package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of web screens: on the left an image and a second image (e.g. back and home), the
 * title in the middle, and three images on the right. Hosts set click listeners on the views.
 */
public class CustomWebTitleView extends LinearLayout {
	public final ImageView leftImg;
	public final ImageView leftTVImg;
	public final TextView titleTextView;
	public final ImageView rightLeftImg;
	public final ImageView rightCenterImg;
	public final ImageView rightImg;

	public CustomWebTitleView(Context context) {
		this(context, null);
	}

	public CustomWebTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		leftImg = image(false);
		leftTVImg = image(false);
		titleTextView = new TextView(context);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setSingleLine(true);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rightLeftImg = image(false);
		rightCenterImg = image(false);
		rightImg = image(false);
	}

	private ImageView image(boolean visible) {
		ImageView v = new ImageView(getContext());
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		v.setPadding(pad, pad, pad, pad);
		v.setVisibility(visible ? VISIBLE : GONE);
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return v;
	}

	private static void show(ImageView v, int resId) {
		v.setImageResource(resId);
		v.setVisibility(View.VISIBLE);
	}

	public void setYxTitleCenterTxt(String title) {
		titleTextView.setText(title);
		titleTextView.setVisibility(VISIBLE);
	}

	public void setLeftViewOfLeftLL(int resId) {
		show(leftImg, resId);
	}

	public void setLeftViewImgOfLeftLLVisible(boolean visible) {
		leftImg.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setLeftViewTVOfLeftLLImg(int resId) {
		show(leftTVImg, resId);
	}

	public void setLeftViewTVOfLeftLLVisible(boolean visible) {
		leftTVImg.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setLeftViewOfRightLL(int resId) {
		show(rightLeftImg, resId);
	}

	public void setCenterViewOfRightLL(int resId) {
		show(rightCenterImg, resId);
	}

	public void setRightViewOfRightLL(int resId) {
		show(rightImg, resId);
	}

	public void setRightViewOfRightLLVisible(boolean visible) {
		rightImg.setVisibility(visible ? VISIBLE : GONE);
	}
}
