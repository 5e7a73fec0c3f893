/*
 * Draws a white, anti-aliased V whose width is the given size and whose height is half of it, with
 * a stroke of size/15.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 类描述：V 型显示组件
 */
public class ChevronView extends View {

    private float strokeWidth;
    private Paint paint;

    private int size;
    private int centerX;
    private int centerY;

    Path path;

    /**
     * Only this constructor sets up paint and path, so onDraw relies on it having been used.
     */
    public ChevronView(Context context, int size) {
        this(context);
        this.size = size;
        centerX = size/2;
        centerY = size/2;
        strokeWidth = size/15f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        path = new Path();
    }

    public ChevronView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Measure specs are ignored; e.g. size 60 gives a 60 by 30 view.
        setMeasuredDimension(size,size/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Points are inset by the stroke width so the thick line stays inside the bounds: with
        // size 60 and stroke 4, the V runs from (4,2) down to (30,28) and back up to (56,2).
        path.moveTo(strokeWidth, strokeWidth/2);
        path.lineTo(centerX, centerY-strokeWidth/2);
        path.lineTo(size-strokeWidth, strokeWidth/2);
        canvas.drawPath(path, paint);
    }
}
