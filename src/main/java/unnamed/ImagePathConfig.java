package unnamed;

import android.os.Environment;

/** Where images are cached, and the third-party login type in use. */
public class ImagePathConfig {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/com.ralreno.oncon/oncon/";

    public static String imageCacheDir = ROOT + "images/";
    public static final String WEB_IMAGE_CACHE_DIR = ROOT + "webimages/";

    /** Third-party login type: "0" Sina, "1" Tencent weibo, "5" QQ, "6" WeChat; also picks the bind server. */
    public static String loginType = "";
}
