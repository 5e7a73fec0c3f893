/*
 * Glide data fetcher that downloads a NamedImageUrl into BitmapCache's temporary file for its url
 * and streams that file. Any earlier temp file is deleted first, so every load downloads again. A
 * failed or throwing download leaves no temp file behind, and failure returns null.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class NamedImageUrlFetcher implements DataFetcher {
    private final NamedImageUrl target;
    private InputStream stream;
    private volatile boolean cancelled;

    @Override
    public Object loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    public NamedImageUrlFetcher(NamedImageUrl target) {
        this.target = target;
    }

    public InputStream loadStream(Priority priority) throws Exception {

        Downloader dl = new Downloader();
        dl.path = BitmapCache.getTempFilePath(target.url); // 保存地址
        dl.name = target.name;

        File cacheFile = new File(dl.path);
        if (cacheFile.exists()) {

            // The file is removed before downloading, so an old or partial copy is never served.
            cacheFile.delete();

        }

        boolean success = false;

        try {

            success = dl.download();

        } catch (Throwable e) {

            // The partial file is removed, and the original error still reaches Glide.
            if (cacheFile.exists()) {

                cacheFile.delete();

            }

            throw e;

        }

        if (success) {

            stream = new FileInputStream(dl.path);
            return stream;

        } else {

            // A false result also discards whatever was written.
            if (cacheFile.exists()) {

                cacheFile.delete();

            }

            return null;

        }

    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {

        } finally {
            stream = null;
        }
    }

    @Override
    public String getId() {
        // Glide keys caches on the url alone, so the name does not change the cache key.
        return target.url;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

}
