package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The pixels of a bitmap, addressed by row y and column x, that a ColorFilter reads and rewrites.
 */
public class PixelMatrix {

    private final Bitmap bitmap;

    /** Works on a mutable copy, so the bitmap handed in is left as it is. */
    public PixelMatrix(Bitmap source) {
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getRed(int y, int x) {
        return Color.red(bitmap.getPixel(x, y));
    }

    public int getGreen(int y, int x) {
        return Color.green(bitmap.getPixel(x, y));
    }

    public int getBlue(int y, int x) {
        return Color.blue(bitmap.getPixel(x, y));
    }

    public void setPixel(int y, int x, int r, int g, int b) {
        setPixel(y, x, Color.rgb(clamp(r), clamp(g), clamp(b)));
    }

    public void setPixel(int y, int x, int color) {
        bitmap.setPixel(x, y, color);
    }

    public static int clamp(int channel) {
        return channel < 0 ? 0 : (channel > 255 ? 255 : channel);
    }
}
