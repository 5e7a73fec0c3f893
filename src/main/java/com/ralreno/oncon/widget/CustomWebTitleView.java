package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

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
		leftImg.setId(R.id.yxTitle_Left_LL_RL);
		leftTVImg.setId(R.id.yxTitle_Left_LL_TV);
		titleTextView.setId(R.id.yxTitle_Center_Txt);
		rightLeftImg.setId(R.id.yxTitle_Right_LL_RLLeft);
		rightCenterImg.setId(R.id.yxTitle_Right_LL_RLCenter);
		rightImg.setId(R.id.yxTitle_Right_LL_RLRight);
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

	/**
	 * Shows an unread count beside a title button: 0 the left button, 2, 3 and 4 the right
	 * group's left, center and right buttons.
	 */
	public void setBadgeCount(int index, int count) {
		ImageView button = index == 0 ? leftImg : index == 2 ? rightLeftImg : index == 3 ? rightCenterImg : rightImg;
		TextView badge = (TextView) findViewWithTag("badge" + index);
		if (badge == null) {
			badge = new TextView(getContext());
			badge.setTag("badge" + index);
			badge.setTextColor(0xFFFFFFFF);
			badge.setBackgroundColor(0xFFE53935);
			addView(badge, indexOfChild(button) + 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		badge.setText(String.valueOf(count));
	}
}
