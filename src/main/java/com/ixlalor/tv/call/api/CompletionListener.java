package com.ixlalor.tv.call.api;

/**
 * Passed to the ApiClient request methods, which TvCallApi does not implement.
 */
public interface CompletionListener extends EventListener {

    /**
     * Called when the operation succeeded
     */
    void onSuccess();
}
