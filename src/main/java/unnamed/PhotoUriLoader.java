/*
 * Glide model loader from PhotoUriModel to a UrlStreamFetcher. Loaders built by one Factory share
 * its ModelCache, so models that PhotoUriModel's equality treats as equal resolve to the first
 * instance that was cached.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class PhotoUriLoader implements ModelLoader<PhotoUriModel, InputStream> {
    private final ModelCache<PhotoUriModel, PhotoUriModel> modelCache;

    public PhotoUriLoader() {
        this(null);
    }

    public PhotoUriLoader(ModelCache<PhotoUriModel, PhotoUriModel> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(PhotoUriModel model, int width, int height) {
        PhotoUriModel localModel = model;
        if (modelCache != null) {
            // Width and height are fixed at 0, so one cache entry covers every requested size of
            // the same model.
            localModel = modelCache.get(model, 0, 0);
            if (localModel == null) {
                modelCache.put(model, 0, 0, model);
                localModel = model;
            }
        }
        return new UrlStreamFetcher(localModel);
    }

    public static class Factory implements ModelLoaderFactory<PhotoUriModel, InputStream> {
        /**
         * Up to 500 cached models per factory, shared by every loader it builds.
         */
        private final ModelCache<PhotoUriModel, PhotoUriModel> modelCache = new ModelCache<PhotoUriModel, PhotoUriModel>(500);

        @Override
        public ModelLoader<PhotoUriModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new PhotoUriLoader(modelCache);
        }

        @Override
        public void teardown() {
        }

    }

}
