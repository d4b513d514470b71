/*
 * Connection outcomes: stopped, failed, reconnected, or refused with an integer code.
 */
package com.ixlalor.optvassistant.callback;

public interface StateListener {

    void onConnectStopped();
    void onConnectFailed();
    void onReconnected();
    void onConnectRefused(int code);
}
