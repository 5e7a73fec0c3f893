/*
 * Draws one of two round icons on a size-by-size square, chosen by the iconType given at
 * construction. Both share the constructor's geometry: a radius of half the size, a stroke of
 * size/50 and a unit of size/12 that scales the return arrow. Any other iconType value draws
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class ResultIconView extends View {
    // Grey circle with a U-turn arrow
    private static final int ICON_RETURN = 1;
    // White circle with a green check mark
    private static final int ICON_SUCCESS = 2;

    private float centerX;
    private float centerY;
    private float radius;
    private int size;

    private Paint paint;
    private Path path;
    private RectF arcRect;
    private float strokeWidth;

    /**
     * Scale step for the return arrow; with size 120 it is 10 pixels.
     */
    private float unit;

    private int iconType;


    public ResultIconView(Context context, int iconType, int size) {
        super(context);
        this.iconType = iconType;
        this.size = size;
        radius = size / 2f;
        centerX = size/2f;
        centerY = size/2f;

        paint = new Paint();
        path = new Path();

        strokeWidth = size/50f;
        unit = this.size/12f;

        // Bounds for the arrow's half-turn: two units wide starting at the center and two units
        // tall, so the arc bulges right of center; with size 120 it is (60,50) to (80,70).
        arcRect = new RectF(centerX, centerY-unit, centerX+2*unit, centerY+unit);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure specs are ignored in favor of the constructor size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint and path are shared fields, so each branch sets its own colour, style and width
        // before drawing.
        if (iconType == ICON_RETURN) {
            paint.setAntiAlias(true);
            paint.setColor(0xEECCCCCC);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            // With size 120 and unit 10, the stroke starts at (58.6,70), runs right to (70,70),
            // sweeps -180 degrees over the right side of the arc to (70,50), then runs left to
            // (50,50).
            path.moveTo(centerX-unit/7, centerY+unit);
            path.lineTo(centerX+unit, centerY+unit);
            path.arcTo(arcRect, 90f, -180f);
            path.lineTo(centerX-unit, centerY-unit);

            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            // Reset between the stroke and the arrowhead so the triangle is filled on its own.
            path.reset();

            // Left-pointing arrowhead: with unit 10 its points are (50,45), (50,55.7) and (44,50),
            // meeting the stroke's end at (50,50).
            path.moveTo(centerX-unit, (float)(centerY-unit*1.5));
            path.lineTo(centerX-unit, (float)(centerY - unit/2.3));
            path.lineTo((float)(centerX-unit*1.6), centerY-unit);
            path.close();
            canvas.drawPath(path, paint);
        }

        if (iconType == ICON_SUCCESS) {
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff00cc00);
            paint.setStrokeWidth(strokeWidth);

            // Check mark drawn as a closed outline: with size 120 the points are (40,60),
            // (54.3,75.6), (90,45.9) and back via (54.3,72.8).
            path.moveTo(centerX-size/6f, centerY);
            path.lineTo(centerX-size/21.2f, centerY+size/7.7f);
            path.lineTo(centerX+size/4f, centerY-size/8.5f);
            path.lineTo(centerX-size/21.2f, centerY+size/9.4f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
