package com.ixlalor.tv.call.api;

/**
 * Listener kept while connected, added through the state controller; StateListener is one.
 */
public interface ConnectStateListener extends EventListener {
}
