package com.ixlalor.tv.call.api;

/**
 * Notified with no arguments once something has finished.
 */
public interface DoneListener extends EventListener{
    /**
     * Callers implement it under this name or as onDone.
     */
    default void onFinished() {
        onDone();
    }

    default void onDone() {
    }
}
