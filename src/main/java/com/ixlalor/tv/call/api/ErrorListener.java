/*
 * Receives a code with a message; one-argument onError stays EventListener's default.
 */
package com.ixlalor.tv.call.api;

public interface ErrorListener extends EventListener {
    void onError(int code, String message);
}
