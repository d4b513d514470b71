package com.ixlalor.optvassistant.base;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.ixlalor.optvassistant.utils.thumbnail.StringBitmapLoader;
import com.ixlalor.optvassistant.utils.thumbnail.StringKey;
import com.ixlalor.optvassistant.utils.thumbnail.ThumbnailKey;
import com.ixlalor.optvassistant.utils.thumbnail.ThumbnailLoader;

/**
 * Routes ThumbnailKey and StringKey models to Bitmap, each through its own loader factory.
 */
public class ThumbnailGlideModule extends com.bumptech.glide.n.a_2 {
    @Override
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.c_2 glide, @NonNull Registry registry) {
        registry.d(ThumbnailKey.class,
                Bitmap.class,
                new ThumbnailLoader.ThumbnailLoaderFactory());
        registry.d(StringKey.class,
                Bitmap.class,
                new StringBitmapLoader.StringBitmapLoaderFactory());
    }

    @Override
    public void b(@NonNull Context context, @NonNull com.bumptech.glide.d_2 builder) {
        // Adds nothing beyond what the superclass does.
        super.b(context, builder);
    }
}
