/*
 * Glide model loader that turns a DownloadTarget into a FileDownloadFetcher. Every loader built by
 * one Factory shares that factory's ModelCache, so a later request for an equal target reuses the
 * first instance that was seen.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class DownloadTargetLoader implements ModelLoader<DownloadTarget, InputStream> {
    private final ModelCache<DownloadTarget, DownloadTarget> modelCache;

    public DownloadTargetLoader() {
        this(null);
    }

    public DownloadTargetLoader(ModelCache<DownloadTarget, DownloadTarget> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(DownloadTarget model, int width, int height) {
        DownloadTarget localModel = model;
        if (modelCache != null) {
            // Width and height are fixed at 0, so one entry serves every size. Equality is by id,
            // so a new target with id "a" and a different path still fetches with the cached
            // target's url and path.
            localModel = modelCache.get(model, 0, 0);
            if (localModel == null) {
                modelCache.put(model, 0, 0, model);
                localModel = model;
            }
        }
        return new FileDownloadFetcher(localModel);
    }

    public static class Factory implements ModelLoaderFactory<DownloadTarget, InputStream> {
        /**
         * One cache of up to 500 entries per factory, shared by each loader that build returns.
         */
        private final ModelCache<DownloadTarget, DownloadTarget> modelCache = new ModelCache<DownloadTarget, DownloadTarget>(500);

        @Override
        public ModelLoader<DownloadTarget, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DownloadTargetLoader(modelCache);
        }

        @Override
        public void teardown() {
        }

    }

}
