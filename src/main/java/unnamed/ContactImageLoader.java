package unnamed;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/** Builds the loader of contact photos: Glide's StreamLocalUriFetcher on the contact's uri. */
public class ContactImageLoader implements ModelLoaderFactory<ContactImageModel, InputStream> {

    @Override
    public ModelLoader<ContactImageModel, InputStream> build(final Context context, GenericLoaderFactory factories) {
        return new ModelLoader<ContactImageModel, InputStream>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(ContactImageModel model, int width, int height) {
                return new StreamLocalUriFetcher(context, model.uri);
            }
        };
    }

    @Override
    public void teardown() {
    }
}
