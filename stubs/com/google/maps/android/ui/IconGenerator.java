// Stand-in for android-maps-utils' IconGenerator: draws the content view (on the background, if any) into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IconGenerator {
    private View content;
    private Drawable background;

    public IconGenerator(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setContentView(View content) {
        this.content = content;
    }

    public Bitmap makeIcon() {
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(Math.max(1, content.getMeasuredWidth()), Math.max(1, content.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        if (background != null) {
            background.setBounds(0, 0, b.getWidth(), b.getHeight());
            background.draw(c);
        }
        content.draw(c);
        return b;
    }
}
