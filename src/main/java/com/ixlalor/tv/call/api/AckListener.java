/*
 * Receives an acknowledgement as one int error code per call.
 */
package com.ixlalor.tv.call.api;

public interface AckListener extends EventListener {
    void onAck(int errorCode);
}
