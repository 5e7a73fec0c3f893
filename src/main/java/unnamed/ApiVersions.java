package unnamed;

import android.os.Environment;

/** Versions of the blog (friend circle) requests, and its image cache folders. */
public class ApiVersions {
    public static final String GET_BLOG_VERSION = "2.0";
    public static final String POST_BLOG_VERSION = "2.0";
    public static final String SHARE_BLOG_VERSION = "2.0";

    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/com.ralreno.oncon/oncon/";
    public static final String CACHE_DIR = ROOT + "cache/";
    public static final String PHOTO_CACHE_DIR = ROOT + "photos/";
    public static final String NET_PHOTO_CACHE_DIR = ROOT + "netphotos/";
}
