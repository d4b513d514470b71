/*
 * Receives progress as int steps, one step per callback.
 */
package com.ixlalor.tv.call.api;

public interface ProgressListener extends EventListener {
    void onStep(int step);
}
