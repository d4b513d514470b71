package com.ixlalor.optvassistant.callback2;

import com.ixlalor.optvassistant.bean.OPTVDevice;

/**
 * Callbacks for searching, pairing and connecting to a TV, including PIN code, timeout and final
 * result.
 */
public interface ConnectionListener {

	public void onConnecting();

	public void onError(int state);

	public void onConnected(OPTVDevice device);

	public void onDisconnected(OPTVDevice device);

	public void onSearchStart();

	public void onSearchEnd();

	public void onPaired();

	public void onStart();

	public void onRetry();

	public void onStop();

	public void onTimeout();

	public void onMessage(String msg);

	public void onPinCode(String pinCode);

	public void onCancel();

	public void onPairing();

	public void onResult(boolean success);
}
