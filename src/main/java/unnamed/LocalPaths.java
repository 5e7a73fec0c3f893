package unnamed;

import android.os.Environment;

/** The app's folders on external storage: downloaded files (feed videos) and cached images. */
public class LocalPaths {
    public static String fileDir = Environment.getExternalStorageDirectory().getPath() + "/com.ralreno.oncon/oncon/files/";
    public static String imageDir = ImagePathConfig.imageCacheDir;
}
