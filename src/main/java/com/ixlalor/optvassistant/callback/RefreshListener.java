package com.ixlalor.optvassistant.callback;

/**
 * Single callback telling the receiver that the device is gone, so it closes.
 */
public interface RefreshListener {

	public void onSearchClosed();
}
