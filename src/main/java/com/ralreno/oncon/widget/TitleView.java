package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A screen's title bar: a back button (R.id.common_title_TV_left), a second left button
 * (R.id.common_title_TV_left2, hidden until setLeftValue2), the title, a loading image (an
 * AnimationDrawable), a second right image, and the right button (R.id.common_title_TV_right: a
 * text and/or an image). Button clicks go to the activity when it is a View.OnClickListener;
 * otherwise the back button finishes it.
 */
public class TitleView extends LinearLayout {
    private final TextView leftImage;
    private final TextView left2Text;
    private final TextView titleText;
    public final ImageView loadingView;
    private final ImageView right2Image;
    private int rightImgRes;
    private final TextView rightText;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        OnClickListener toActivity = new OnClickListener() {
            public void onClick(View v) {
                if (getContext() instanceof OnClickListener) {
                    ((OnClickListener) getContext()).onClick(v);
                } else if (v == leftImage && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        };
        leftImage = new TextView(context);
        leftImage.setId(R.id.common_title_TV_left);
        leftImage.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_previous, 0, 0, 0);
        leftImage.setOnClickListener(toActivity);
        addView(leftImage);
        left2Text = new TextView(context);
        left2Text.setId(R.id.common_title_TV_left2);
        left2Text.setVisibility(GONE);
        left2Text.setOnClickListener(toActivity);
        addView(left2Text);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        loadingView = new ImageView(context);
        AnimationDrawable loading = new AnimationDrawable();
        loading.addFrame(getResources().getDrawable(android.R.drawable.ic_popup_sync), 300);
        loading.addFrame(getResources().getDrawable(android.R.drawable.ic_menu_rotate), 300);
        loading.setOneShot(false);
        loadingView.setImageDrawable(loading);
        loadingView.setVisibility(INVISIBLE);
        addView(loadingView);
        right2Image = new ImageView(context);
        right2Image.setVisibility(GONE);
        addView(right2Image);
        rightText = new TextView(context);
        rightText.setId(R.id.common_title_TV_right);
        rightText.setOnClickListener(toActivity);
        addView(rightText);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setLeftImageOnClickListener(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    /** Shows a second left button (R.id.common_title_TV_left2) with the text, e.g. closing a web page that has history. */
    public void setLeftValue2(String text) {
        left2Text.setText(text);
        left2Text.setVisibility(VISIBLE);
    }

    public TextView getRightView() {
        return rightText;
    }

    public void setRightValue(String text) {
        rightText.setText(text);
    }

    public void setRightImg(int drawableRes) {
        rightImgRes = drawableRes;
        rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    public void setRightImgVisible(boolean visible) {
        rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? rightImgRes : 0, 0);
    }

    public void setRight2Img(int drawableRes) {
        right2Image.setImageResource(drawableRes);
        right2Image.setVisibility(VISIBLE);
    }

    public void setBG(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setTitleShadow(float radius, float dx, float dy, int colorRes) {
        titleText.setShadowLayer(radius, dx, dy, getResources().getColor(colorRes));
    }
}
