package com.ixlalor.tv.call.api;

import android.graphics.Bitmap;

/**
 * Receives an image as an Android Bitmap.
 */
public interface BitmapListener extends EventListener {

    /**
     * Called with the image bitmap
     */
    void onBitmap(Bitmap image);
}
