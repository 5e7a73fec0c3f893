package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes an image file small enough for the screen. */
public class ImageUtils {

    /** The image at path, subsampled by a power of two until it fits width x height; null if it can't be read. */
    public static Bitmap loadScaledBitmap(String path, int height, int width) {
        byte[] data = FileUtils.readBytes(path);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / sample > width || options.outHeight / sample > height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
