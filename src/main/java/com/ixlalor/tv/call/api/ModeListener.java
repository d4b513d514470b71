/*
 * Receives an int mode value; failures use EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

public interface ModeListener extends EventListener {
    void onMode(int mode);
}
