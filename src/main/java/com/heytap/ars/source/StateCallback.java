/*
 * Receives the numeric connection states of one mirroring attempt; negative values are failures.
 */
package com.heytap.ars.source;

public interface StateCallback {
    void onState(int state);
}
