package com.ixlalor.tv.call.api;

import android.graphics.Bitmap;

/**
 * Receives a thumbnail image as an Android Bitmap.
 */
public interface ThumbnailListener extends EventListener {

    /**
     * Called with the thumbnail bitmap
     */
    void onThumbnail(Bitmap thumbnail);
}
