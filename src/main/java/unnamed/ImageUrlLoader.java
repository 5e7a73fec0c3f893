/*
 * Glide model loader from ImageUrl to an ImageUrlFetcher. Loaders built by one Factory share its
 * ModelCache, so equal urls resolve to the first ImageUrl instance that was seen.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class ImageUrlLoader implements ModelLoader<ImageUrl, InputStream> {
    private final ModelCache<ImageUrl, ImageUrl> modelCache;

    public ImageUrlLoader() {
        this(null);
    }

    public ImageUrlLoader(ModelCache<ImageUrl, ImageUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ImageUrl model, int width, int height) {
        ImageUrl localModel = model;
        if (modelCache != null) {
            // Dimensions are fixed at 0 so that one entry serves every size. Equality ignores
            // skipCache, so a later request with the same url and skipCache set to true still
            // receives the cached instance and its flag.
            localModel = modelCache.get(model, 0, 0);
            if (localModel == null) {
                modelCache.put(model, 0, 0, model);
                localModel = model;
            }
        }
        return new ImageUrlFetcher(localModel);
    }

    public static class Factory implements ModelLoaderFactory<ImageUrl, InputStream> {
        /**
         * Up to 500 cached models per factory, shared by every loader it builds.
         */
        private final ModelCache<ImageUrl, ImageUrl> modelCache = new ModelCache<ImageUrl, ImageUrl>(500);

        @Override
        public ModelLoader<ImageUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ImageUrlLoader(modelCache);
        }

        @Override
        public void teardown() {
        }

    }

}
