/*
 * Receives one boolean flag per callback; failures use EventListener's defaults.
 */
package com.ixlalor.tv.call.api;

public interface FlagListener extends EventListener {
    void onFlag(boolean flag);
}
