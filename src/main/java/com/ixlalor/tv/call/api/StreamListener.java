/*
 * Receives data as an InputStream through a single callback.
 */
package com.ixlalor.tv.call.api;

import java.io.InputStream;

public interface StreamListener extends EventListener {
    void onStream(InputStream inputStream);
}
