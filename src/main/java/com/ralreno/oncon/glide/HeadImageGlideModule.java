/*
 * Extends Glide so five custom model types can each be loaded into an InputStream.
 * registerComponents pairs each model class with its own loader factory, and Glide picks the
 * factory by the model type it is given. applyOptions is left empty, so the builder keeps Glide's
 * default settings.
 */
package com.ralreno.oncon.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import unnamed.ContactImageLoader;
import unnamed.ContactImageModel;
import unnamed.DownloadTarget;
import unnamed.DownloadTargetLoader;
import unnamed.ImageUrl;
import unnamed.ImageUrlLoader;
import unnamed.NamedImageUrl;
import unnamed.NamedImageUrlLoader;
import unnamed.PhotoUriLoader;
import unnamed.PhotoUriModel;

public class HeadImageGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide loader) {
        loader.register(ImageUrl.class, InputStream.class, new ImageUrlLoader.Factory());
        loader.register(NamedImageUrl.class, InputStream.class, new NamedImageUrlLoader.Factory());
        loader.register(PhotoUriModel.class, InputStream.class, new PhotoUriLoader.Factory());
        loader.register(DownloadTarget.class, InputStream.class, new DownloadTargetLoader.Factory());
        // Unlike the other four, ContactImageLoader is passed as an instance and not through a
        // nested Factory, so that object itself serves as the loader factory.
        loader.register(ContactImageModel.class, InputStream.class, new ContactImageLoader());
    }
}
