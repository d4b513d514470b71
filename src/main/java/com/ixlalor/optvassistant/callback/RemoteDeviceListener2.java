/*
 * Callback that receives the remote TV device a user has selected.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.msgboard.RemoteTvDevice;

public interface RemoteDeviceListener2 {
    void onDeviceSelected(RemoteTvDevice device);
}
