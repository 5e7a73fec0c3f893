/*
 * Glide data fetcher that resolves an ImageUrl to a byte stream. Fixed ids map to bundled
 * drawables, and codes that OrgDao can name map to another bundled drawable. Any other url is read
 * from BitmapCache's file for that url, and a prefetch is tried once if the file is missing. The
 * stream is kept so that cleanup can close it, and a null result means nothing could be found.
 */
package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageUrlFetcher implements DataFetcher {
    private final ImageUrl model;
    private InputStream stream;
    private volatile boolean cancelled;

    @Override
    public Object loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    public ImageUrlFetcher(ImageUrl model) {
        this.model = model;
    }

    public InputStream loadStream(Priority priority) throws Exception {

        // These ids always get the bundled image, and no file or network is touched.
        if (model.url.equals(AppConstants.TEAM_ID)
                || model.url.equals("800")) { // 固定头像

            stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.oncon_team);
            return stream;

        } else if (model.url.equals("901")) { // 固定头像

            stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.head_901);
            return stream;

        } else {

            OrgDao orgdao = new OrgDao(AccountManager.getInstance().getUserId());
            // A code with a non-empty organization name gets the shared bundled image instead of a
            // cached file.
            if (orgdao != null && !StringUtils2.isEmpty(orgdao.getOrgNameByCode(model.url))) {

                stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.enter_noti);
                return stream;

            }

        }

        String filePath = BitmapCache.getInstance().getFilePath(model.url);
        File cacheFile = new File(filePath);

        if (cacheFile.exists()) {

            stream = new FileInputStream(cacheFile);
            return stream;

        }

        // try download

        BitmapCache.getInstance().prefetch(model.url);

        // The file is checked again after prefetch, and a file that is still missing gives null.
        if (cacheFile.exists()) {

            stream = new FileInputStream(filePath);
            return stream;

        }

        return null;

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
        // Glide keys caches on the url, so requests that differ only in skipCache share cached
        // results.
        return model.url;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
