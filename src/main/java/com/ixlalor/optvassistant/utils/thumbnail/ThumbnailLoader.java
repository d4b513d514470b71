/*
 * Glide model loader that turns a ThumbnailKey into a ThumbnailFetcher. The nested factory returns
 * a new loader on each build call and has nothing to tear down.
 */
package com.ixlalor.optvassistant.utils.thumbnail;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class ThumbnailLoader implements ModelLoader<ThumbnailKey, Bitmap> {

    public static class ThumbnailLoaderFactory implements ModelLoaderFactory<ThumbnailKey, Bitmap> {

        @NonNull
        @Override
        public ModelLoader<ThumbnailKey, Bitmap> build(@NonNull MultiModelLoaderFactory factory) {
            return new ThumbnailLoader();
        }

        @Override
        public void teardown() {

        }
    }

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull ThumbnailKey key, int width, int height, @NonNull Options options) {
        // The key is its own cache key. The width and height Glide passes here are ignored in
        // favour of the size stored inside the key.
        return new LoadData<>(key, new ThumbnailFetcher(key));
    }

    @Override
    public boolean handles(@NonNull ThumbnailKey key) {
        return true;
    }
}
