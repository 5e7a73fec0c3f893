package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The head images' file cache: one file per head (a mobile, an id or a url) under
 * ImagePathConfig.imageCacheDir, downloaded from the photo server.
 */
public class BitmapCache {
    private static BitmapCache instance;

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /** The cache file of a head. */
    public String getFilePath(String url) {
        return ImagePathConfig.imageCacheDir + url.hashCode() + ".img";
    }

    /** A file for a fresh download of a head. */
    public static String getTempFilePath(String url) {
        return ImagePathConfig.imageCacheDir + "temp/" + url.hashCode() + ".img";
    }

    /** Downloads a head into its cache file, on the caller's thread. */
    public void prefetch(String url) {
        Downloader dl = new Downloader();
        dl.path = getFilePath(url);
        dl.name = url;
        dl.download();
    }

    public interface HeadCallback {
        void onHeadLoaded(String iconImagePath, Bitmap bitmap);
    }

    /** A mobile's head from the cache, downloaded first (on a worker thread) when missing or when refresh; the callback runs once it is there. */
    public void loadHead(final String mobile, final boolean refresh, final HeadCallback callback) {
        final String path = getFilePath(mobile);
        if (!refresh && new File(path).exists()) {
            callback.onHeadLoaded(path, BitmapFactory.decodeFile(path));
            return;
        }
        new Thread() {
            public void run() {
                prefetch(mobile);
                if (new File(path).exists()) {
                    callback.onHeadLoaded(path, BitmapFactory.decodeFile(path));
                }
            }
        }.start();
    }

    /** The cached head of a mobile or id, or null when none is cached. */
    public Bitmap getBitmap(String url) {
        if (url == null || !new File(getFilePath(url)).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(getFilePath(url));
    }
}
