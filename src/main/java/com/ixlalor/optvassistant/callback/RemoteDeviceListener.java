/*
 * Reports the start and end of a remote TV search, loaded or updated device lists, and the case
 * where no device was found.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.msgboard.RemoteTvDevice;

import java.util.List;

public interface RemoteDeviceListener {

	void onDevicesLoaded(List<RemoteTvDevice> deviceList);

	void onDevicesUpdated(List<RemoteTvDevice> deviceList);

	void onNoDevice();

	void onSearchStart();

	void onSearchEnd();
}
