/*
 * Receives one String per call; failures use EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

public interface TextListener extends EventListener {
    void onText(String text);
}
