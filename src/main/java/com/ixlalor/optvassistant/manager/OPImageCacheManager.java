/*
 * Caches decoded bitmaps by string key in an LRU cache capped at 5120 KB, because sizeOf counts
 * each bitmap in whole kilobytes with a minimum of 1.
 */
package com.ixlalor.optvassistant.manager;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.collection.LruCache;

public class OPImageCacheManager extends LruCache<String, Bitmap> {

    public OPImageCacheManager(){
        super(5120);
    }

    @Override
    protected int sizeOf(@NonNull String key, @NonNull Bitmap value) {
        int size = value.getByteCount() / 1024;
        return size == 0 ? 1 : size;
    }
}
