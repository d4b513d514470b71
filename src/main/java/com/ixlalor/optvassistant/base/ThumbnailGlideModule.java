/*
 * Application-wide Glide module that registers the app's thumbnail loaders, so Glide can turn
 * ThumbnailKey and StringKey models into Bitmaps, and leaves Glide's default settings as they are.
 */
package com.ixlalor.optvassistant.base;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.ixlalor.optvassistant.utils.thumbnail.StringBitmapLoader;
import com.ixlalor.optvassistant.utils.thumbnail.StringKey;
import com.ixlalor.optvassistant.utils.thumbnail.ThumbnailKey;
import com.ixlalor.optvassistant.utils.thumbnail.ThumbnailLoader;

@GlideModule
public class ThumbnailGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.Glide glide, @NonNull Registry registry) {
        // append adds these loaders after Glide's built-in ones without replacing any; each
        // factory handles only its own key class.
        registry.append(ThumbnailKey.class,
                Bitmap.class,
                new ThumbnailLoader.ThumbnailLoaderFactory());
        registry.append(StringKey.class,
                Bitmap.class,
                new StringBitmapLoader.StringBitmapLoaderFactory());
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder) {
        // Only the superclass is called, so caches, pools and default options stay as Glide sets
        // them.
        super.applyOptions(context, builder);
    }
}
