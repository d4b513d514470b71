package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.localvideo.LocalVideoFolder;

import java.util.List;

/**
 * The local video screen, told by LocalVideoPresenter when a scan of the video folders is done.
 */
public interface DeviceListCallback {

    void onDevicesLoaded(List<LocalVideoFolder> folders);
}
