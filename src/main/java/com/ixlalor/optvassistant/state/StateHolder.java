/*
 * Contract for storing one int state value and reading it back.
 */
package com.ixlalor.optvassistant.state;

public interface StateHolder {
    void setState(int state);

    int getState();
}
