package com.ixlalor.optvassistant.callback2;

/**
 * Reports busy, idle and done transitions, or a numeric state code.
 */
public interface StateListener {

    void onStateBusy();
    void onStateIdle();
    void onStateDone();
    void onStateCode(int code);
}
