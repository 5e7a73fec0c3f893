package unnamed;

import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.ralreno.oncon.application.MyApplication;

import java.io.InputStream;

/** Opens a photo: an http(s) url with Glide's HttpUrlFetcher, a content or file uri through the ContentResolver. */
public class UrlStreamFetcher implements DataFetcher<InputStream> {
    private final PhotoUriModel model;
    private DataFetcher<InputStream> fetcher;

    public UrlStreamFetcher(PhotoUriModel model) {
        this.model = model;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Uri uri = Uri.parse(model.uri);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            fetcher = new HttpUrlFetcher(new GlideUrl(model.uri));
        } else {
            fetcher = new StreamLocalUriFetcher(MyApplication.getInstance(), uri);
        }
        return fetcher.loadData(priority);
    }

    @Override
    public void cleanup() {
        if (fetcher != null) {
            fetcher.cleanup();
        }
    }

    @Override
    public String getId() {
        return model.uri;
    }

    @Override
    public void cancel() {
        if (fetcher != null) {
            fetcher.cancel();
        }
    }
}
