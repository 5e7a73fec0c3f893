// Stand-in for worker8 TourGuide's ToolTip (renamed in the app): the text, look and side of a guide step's tooltip.
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class TourGuideText {
    String text = "";
    int gravity = Gravity.BOTTOM;
    int textColor;
    boolean bold;
    boolean shadow;
    int width;
    Drawable background;

    public TourGuideText setText(String text) {
        this.text = text;
        return this;
    }

    public TourGuideText setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TourGuideText setTextColor(int color) {
        textColor = color;
        return this;
    }

    public TourGuideText setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public TourGuideText setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public TourGuideText setWidth(int width) {
        this.width = width;
        return this;
    }

    public TourGuideText setBackground(Drawable background) {
        this.background = background;
        return this;
    }
}
