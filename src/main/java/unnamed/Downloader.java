package unnamed;

import java.io.File;

/**
 * Downloads one image to path: name is a full http(s) url, or the name of a head on the photo
 * server (AppConstants.PHOTO_SERVER_URL + name).
 */
public class Downloader {
    public String path;
    public String name;

    /** True when path holds the body of a 200 answer. */
    public boolean download() {
        if (name == null) {
            return false;
        }
        String url = name.startsWith("http") ? name : AppConstants.PHOTO_SERVER_URL + name;
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ImageDownloader.save(url, file);
    }
}
