/*
 * Listener added through ControlModel.addDeviceListener. It receives refresh requests, state and
 * progress values, device selection or removal, the loaded app list, and integer error codes.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.tv.call.api.bean.AppInfo;

import java.util.List;

public interface DeviceListener {

	public void onRefresh();

	public void onStateChanged(int state);

	public void onProgress(int position);

	public void onDeviceSelected(OPTVDevice device);

	public void onDeviceRemoved(OPTVDevice device);

	public void onAppListLoaded(List<AppInfo> list);

	public void onError(int connectState);
}
