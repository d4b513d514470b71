/*
 * Reports a successful connection to a device, or a disconnect.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.OPTVDevice;

public interface DeviceSelectListener {

	void onDisconnect();
	void onConnectSuccess(OPTVDevice device);
}
