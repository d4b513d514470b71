/*
 * Callbacks that report a reconnect, a disconnect, or a change to an integer status.
 */
package com.ixlalor.optvassistant.callback;

public interface ActionListener {

	void onReconnected();

	void onDisconnected();

	void onStatusChanged(int status);
}
