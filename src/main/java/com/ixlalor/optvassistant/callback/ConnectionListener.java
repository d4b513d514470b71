/*
 * Callbacks for finding and connecting to a TV device. They cover progress and waiting displays,
 * the chosen start mode, connect and disconnect events, timeouts and failures with a reason,
 * network changes, the device name, and the case where no device was found.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.OPTVDevice;

public interface ConnectionListener {

	public void showProgressDialog();

	public void onStartModeSelected(int mode);

	public void onDeviceConnected(OPTVDevice device);

	public void onDeviceDisconnected(OPTVDevice device);

	public void showContentView();

	public void showProgressView();

	public void showSlowConnectMessage();

	public void showWaitingDialog();

	public void onSearchCancelled();

	public void onConnectTimeout();

	public void onSetupFailed();

	public void setDeviceName(String name);

	/**
	 * reason is passed as text, so the receiver can show it without mapping a code.
	 */
	public void onConnectFailed(String reason);

	public void onNetworkChanged();

	public void onNoDeviceFound();

	public void updateLoadingState(boolean status);
}
