/*
 * Adds an int state callback to those of ConnectStateListener.
 */
package com.ixlalor.tv.call.api;

public interface StateListener extends ConnectStateListener {
    void onState(int state);
}
