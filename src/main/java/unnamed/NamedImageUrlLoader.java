/*
 * Glide model loader from NamedImageUrl to a NamedImageUrlFetcher. Loaders built by one Factory
 * share its ModelCache, so equal urls resolve to the first instance that was seen. That instance
 * is updated with the latest name on each request.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class NamedImageUrlLoader implements ModelLoader<NamedImageUrl, InputStream> {
    private final ModelCache<NamedImageUrl, NamedImageUrl> modelCache;

    public NamedImageUrlLoader() {
        this(null);
    }

    public NamedImageUrlLoader(ModelCache<NamedImageUrl, NamedImageUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(NamedImageUrl model, int width, int height) {
        NamedImageUrl localModel = model;
        if (modelCache != null) {
            localModel = modelCache.get(model, 0, 0);
            if (localModel == null) {
                modelCache.put(model, 0, 0, model);
                localModel = model;
            }
            // name is not part of equality, so the cached instance takes the incoming name. If "a"
            // was first requested as "x" and now as "y", the fetcher downloads with "y", and the
            // shared cached object keeps "y".
            localModel.name = model.name;
        }
        return new NamedImageUrlFetcher(localModel);
    }

    public static class Factory implements ModelLoaderFactory<NamedImageUrl, InputStream> {
        /**
         * Up to 500 cached models per factory, shared by every loader it builds.
         */
        private final ModelCache<NamedImageUrl, NamedImageUrl> modelCache = new ModelCache<NamedImageUrl, NamedImageUrl>(500);

        @Override
        public ModelLoader<NamedImageUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new NamedImageUrlLoader(modelCache);
        }

        @Override
        public void teardown() {
        }

    }

}
