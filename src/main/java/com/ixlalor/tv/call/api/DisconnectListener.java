/*
 * Notified, with no arguments, each time a disconnect is reported.
 */
package com.ixlalor.tv.call.api;

public interface DisconnectListener extends EventListener {
    void onDisconnect();
}
