package com.ixlalor.tv.call.api;

/**
 * Same single method as CompletionListener, but a separate type.
 */
public interface SuccessListener extends EventListener {
    /**
     * Called when the operation succeeded
     */
    void onSuccess();
}
