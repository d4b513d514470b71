/*
 * Receives one int value per call; failures use EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

public interface ValueListener extends EventListener {
    void onValue(int value);
}
