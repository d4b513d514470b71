/*
 * Glide model loader that turns a StringKey into a RemoteBitmapFetcher. The nested factory returns
 * a new loader on each build call and has nothing to tear down.
 */
package com.ixlalor.optvassistant.utils.thumbnail;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class StringBitmapLoader implements ModelLoader<StringKey, Bitmap> {

    public static class StringBitmapLoaderFactory implements ModelLoaderFactory<StringKey, Bitmap> {

        @NonNull
        @Override
        public ModelLoader<StringKey, Bitmap> build(@NonNull MultiModelLoaderFactory factory) {
            return new StringBitmapLoader();
        }

        @Override
        public void teardown() {

        }
    }

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull StringKey key, int width, int height, @NonNull Options options) {
        // The key also serves as Glide's cache key, so its equals, hashCode and digest decide
        // cache hits. The width and height Glide requests are ignored.
        return new LoadData<>(key, new RemoteBitmapFetcher(key));
    }

    @Override
    public boolean handles(@NonNull StringKey key) {
        return true;
    }
}
