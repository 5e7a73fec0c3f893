package unnamed;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** An editable shape over a drawing (DrawView): it draws itself, says whether a point is on it and follows touches. */
public interface BasicGeometry {
    void draw(Canvas canvas);

    boolean contains(float x, float y);

    boolean onTouch(MotionEvent event);
}
