/*
 * Receives byte payloads and int codes through two separate callbacks.
 */
package com.ixlalor.tv.call.api;

public interface DataListener extends EventListener {

    void onData(byte[] data);
    void onCode(int code);
}
