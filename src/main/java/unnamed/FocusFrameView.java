/*
 * Draws a green square focus frame of the given size, with a short tick pointing inward from the
 * middle of each side.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 类描述：图像采集聚焦框
 */
public class FocusFrameView extends View {

    private Paint paint;

    private int size;
    private int centerX;
    private int centerY;
    private int halfSide;

    public FocusFrameView(Context context, int size) {
        this(context);
        this.size = size;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xff00cc00);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Private, so every instance goes through the size constructor and gets its paint.
     */
    private FocusFrameView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry is derived at measure time; halfSide is 2 pixels short of half the size, so
        // with size 100 the square spans 2 to 98 and the 3-pixel stroke stays on the view.
        centerX = (int) (size/2.0);
        centerY = (int) (size/2.0);
        halfSide = (int) (size/2.0) - 2;
        // Measure specs are ignored; the view is always size by size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(centerX - halfSide, centerY - halfSide,
                centerX + halfSide, centerY + halfSide, paint);
        // Each tick runs from 2 pixels inside an edge toward the center, ending size/10 from that
        // edge, e.g. from x=2 to x=10 at mid-height when size is 100.
        canvas.drawLine(2.0f, getHeight() / 2, size/10, getHeight()/2, paint);
        canvas.drawLine(getWidth()-2, getHeight() / 2, getWidth()-size/10, getHeight()/2 , paint);
        canvas.drawLine(getWidth() / 2,2.0f,  getWidth() / 2, size/10, paint);
        canvas.drawLine(getWidth() / 2,getHeight()-2,  getWidth() / 2, getHeight()-size/10, paint);
    }
}
