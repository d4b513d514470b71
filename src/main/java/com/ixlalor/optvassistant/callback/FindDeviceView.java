package com.ixlalor.optvassistant.callback;

/**
 * View of the device search screen: search state, the found list, and the progress and outcome of
 * connecting to a TV.
 */
public interface FindDeviceView {

	void showSearching();

	void showRefreshButton();

	void refreshDevices();

	void notifyDeviceChanged();

	void showDeviceList();

	void resetToIdle();

	void showConnectingDialog();

	void updateConnectingMessage();

	void onConnectSuccess();

	void onConnectFail();

	void onConnectTimeout();

	void onConnectRetry();

	void onReconnect();
}
