package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;

import unnamed.ImageUrl;

/** A user's head picture, by mobile: Glide loads it through the ImageUrl model (HeadImageGlideModule). */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMobile(String mobile) {
        if (mobile == null || mobile.length() == 0) {
            Glide.clear(this);
            setImageResource(R.drawable.default_head);
            return;
        }
        Glide.with(getContext()).load(new ImageUrl(mobile)).placeholder(R.drawable.default_head).dontAnimate().into(this);
    }
}
