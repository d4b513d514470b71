/*
 * Receives a single int code; failures go through EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

public interface CodeListener extends EventListener {
    void onCode(int code);
}
