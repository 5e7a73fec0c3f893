package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

/** Takes a picked or shot picture back from its screen and shows it in the given image view. */
public class ImageSelector {
    private final Activity activity;

    private ImageSelector(Activity activity) {
        this.activity = activity;
    }

    public static ImageSelector getInstance(Activity activity) {
        return new ImageSelector(activity);
    }

    /** Shows the picture of the result's data uri, or the given bitmap when there is none. */
    public void handleResult(int requestCode, Bitmap bitmap, Intent data, ImageView target) throws Exception {
        Bitmap shown = bitmap;
        if (data != null && data.getData() != null) {
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            try {
                shown = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        if (shown != null) {
            target.setImageBitmap(shown);
        }
    }
}
