package unnamed;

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
}
