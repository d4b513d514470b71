/*
 * Receives image data as an InputStream through a single callback.
 */
package com.ixlalor.tv.call.api;

import java.io.InputStream;

public interface ImageStreamListener extends EventListener {

    void onImageStream(InputStream inputStream);
}
