package com.ixlalor.tv.call.api;

/**
 * Notified with no arguments once something has finished.
 */
public interface DoneListener extends EventListener{
    void onFinished();
}
