// Stand-in for worker8 TourGuide's Overlay (renamed in the app): the dimming layer over the screen and what a tap on it does.
package unnamed;

import android.view.View;

public class TourGuideOverlay {
    public enum OverlayShape {
        RECTANGLE, ROUNDED_RECTANGLE
    }

    int backgroundColor = 0x44000000;
    OverlayShape shape = OverlayShape.RECTANGLE;
    int cornerRadius;
    int padding;
    View.OnClickListener onClickListener;

    public TourGuideOverlay setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public TourGuideOverlay setShape(OverlayShape shape) {
        this.shape = shape;
        return this;
    }

    public TourGuideOverlay setCornerRadius(int radius) {
        cornerRadius = radius;
        return this;
    }

    public TourGuideOverlay setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public TourGuideOverlay setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        return this;
    }
}
