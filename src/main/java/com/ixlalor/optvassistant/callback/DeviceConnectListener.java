/*
 * Callback for a device becoming connected or the link being lost.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.OPTVDevice;

public interface DeviceConnectListener {

	void onDeviceConnected(OPTVDevice device);
	void onDeviceDisconnected();
}
