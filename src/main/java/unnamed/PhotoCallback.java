/*
 * Reports the shutter, the captured bitmap, and the saved file path with a thumbnail.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 类描述：拍照相关接口
 */
public interface PhotoCallback {
    void onShutter();

    void onCaptured(Bitmap bitmap);

    void onSaved(String path, Bitmap thumb);
}
