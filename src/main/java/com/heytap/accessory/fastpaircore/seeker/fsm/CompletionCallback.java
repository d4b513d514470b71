/*
 * A single-method callback that is invoked when an operation completes.
 */
package com.heytap.accessory.fastpaircore.seeker.fsm;

public interface CompletionCallback {
    void onComplete();
}
