/*
 * View contract to toggle a loading indicator and report whether the view is still active.
 */
package com.ixlalor.optvassistant.callback;

public interface StateView {
    void showLoading();

    void hideLoading();

    boolean isActive();
}
