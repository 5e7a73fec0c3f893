package com.ralreno.onloc.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A picture shown from a local file, scaled to fit. */
public class ScaleImageView extends ImageView {
    public ScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setLocalPath(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 2;
        setImageBitmap(BitmapFactory.decodeFile(path, o));
        setTag(path);
    }
}
