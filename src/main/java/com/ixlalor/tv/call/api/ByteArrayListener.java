/*
 * Receives raw byte arrays; failure codes go through EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

public interface ByteArrayListener extends EventListener {
    void onBytes(byte[] data);
}
