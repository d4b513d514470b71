package com.ixlalor.optvassistant.callback2;

/**
 * Receives signal and device state codes and answers whether it is connected.
 */
public interface DeviceStatusListener {

	void onSignal(int state);

	void onStatus(int deviceState);

	boolean isConnected();
}
