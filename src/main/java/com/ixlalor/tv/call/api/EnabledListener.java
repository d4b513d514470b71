/*
 * Receives one boolean flag per call; failures use EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

public interface EnabledListener extends EventListener {
    void onEnabled(boolean flag);
}
