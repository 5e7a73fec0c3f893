package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.ralreno.oncon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Image file helpers: save a picture to the gallery folder or a path, mirror and rotate drawables. */
public class DensityUtils {
    public static final String DEFAULT_SAVE_DIR = Environment.getExternalStorageDirectory() + "/DCIM/oncon/";

    /** Copies the picture at imagePath into dir, tells the gallery and shows a toast. */
    public static void saveImage(Activity activity, String imagePath, String dir) {
        File src = new File(imagePath);
        String name = src.getName();
        File dst = new File(dir, name.contains(".") ? name : name + ".jpg");
        boolean ok = false;
        try {
            dst.getParentFile().mkdirs();
            InputStream in = new FileInputStream(src);
            ok = write(dst.getPath(), in);
            in.close();
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        if (ok) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
        }
        Toast.makeText(activity, ok ? activity.getString(R.string.save_image_success, dst.getPath())
                : activity.getString(R.string.save_image_fail), Toast.LENGTH_SHORT).show();
    }

    public static boolean saveBytes(String path, byte[] data) {
        return write(path, new java.io.ByteArrayInputStream(data));
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try {
            new File(path).getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return false;
        }
    }

    public static Drawable mirror(Drawable d) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return transform(d, m);
    }

    public static Drawable rotate(Drawable d, float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return transform(d, m);
    }

    private static Drawable transform(Drawable d, Matrix m) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return new BitmapDrawable(null, Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true));
    }

    private static boolean write(String path, InputStream in) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            out.close();
            return true;
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
                new File(path).delete();
            }
            return false;
        }
    }
}
