package com.ixlalor.optvassistant.callback2;

/**
 * Single callback telling the receiver that the device is gone, so it closes.
 */
public interface RefreshListener {

	public void onSearchClosed();
}
