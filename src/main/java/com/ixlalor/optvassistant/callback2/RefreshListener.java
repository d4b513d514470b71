package com.ixlalor.optvassistant.callback2;

/**
 * Single callback asking the receiver to refresh its content.
 */
public interface RefreshListener {

	public void onRefresh();
}
