/*
 * Receives key codes and voice-key state, and reports whether it is connected.
 */
package com.ixlalor.optvassistant.callback;

public interface DeviceStatusListener {

	void onKeyCode(int keyCode);

	void onVoiceKey(int state);

	boolean isConnected();
}
