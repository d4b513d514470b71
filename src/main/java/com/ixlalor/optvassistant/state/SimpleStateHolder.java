/*
 * Holds one int state in a plain field that starts at 0, with no synchronization.
 */
package com.ixlalor.optvassistant.state;

public class SimpleStateHolder implements StateHolder {

    private int state = 0;

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }
}
