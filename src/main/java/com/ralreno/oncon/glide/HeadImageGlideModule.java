package com.ralreno.oncon.glide;

import android.content.Context;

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
import unnamed.on;
import unnamed.oo;
import unnamed.ur;

/**
 * Pairs each image model class with InputStream and the loader that turns it into one.
 */
public class HeadImageGlideModule implements ur {
    @Override
    public void a(Context context, oo builder) {

    }

    @Override
    public void a(Context context, on loader) {
        // Each registration keys on the model class, so one model class gets one InputStream
        // loader here.
        loader.a(ImageUrl.class, InputStream.class, new ImageUrlLoader.Factory());
        loader.a(NamedImageUrl.class, InputStream.class, new NamedImageUrlLoader.Factory());
        loader.a(PhotoUriModel.class, InputStream.class, new PhotoUriLoader.Factory());
        loader.a(DownloadTarget.class, InputStream.class, new DownloadTargetLoader.Factory());
        // ContactImageModel is given a loader instance directly, unlike the other entries, which
        // are given a Factory.
        loader.a(ContactImageModel.class, InputStream.class, new ContactImageLoader());
    }
}
