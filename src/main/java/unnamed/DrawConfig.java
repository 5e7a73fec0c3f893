package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

/** The drawing screen's settings: screen size (DrawActivity fills it before DrawView is made), stroke paint, brushes. */
public class DrawConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static Paint strokePaint = new Paint();

    public enum BrushType {
        CASUAL_WATER, CASUAL_CRAYON, CASUAL_COLOR_SMALL, CASUAL_COLOR_BIG, ERASER,
        STAMP_BUBBLE, STAMP_DOTS, STAMP_HEART, STAMP_STAR
    }

    /** An image of the assets, stretched to the screen size when fitScreen; null if it can't be read. */
    public static Bitmap loadBitmap(Context context, String assetName, boolean fitScreen) {
        Bitmap bitmap;
        try {
            InputStream in = context.getAssets().open(assetName);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            return null;
        }
        if (fitScreen && bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
        }
        return bitmap;
    }
}
