package com.ralreno.onloc.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/** A picture slot of a form: the picture (iv, "add photo" until one is taken) and its delete mark. */
public class InfoCollImageView extends FrameLayout {
    public final ImageView iv;
    public final ImageView del;

    public InfoCollImageView(Context context) {
        super(context);
        int size = getResources().getDimensionPixelSize(R.dimen.dp100);
        iv = new ImageView(context);
        iv.setImageResource(R.drawable.w_common_add_photo_a);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iv, new LayoutParams(size, size));
        del = new ImageView(context);
        del.setImageResource(android.R.drawable.ic_delete);
        del.setVisibility(GONE);
        addView(del, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }
}
