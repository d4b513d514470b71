package com.ixlalor.optvassistant.presenter;

import com.ixlalor.optvassistant.localvideo.LocalVideo;
import com.ixlalor.optvassistant.localvideo.LocalVideoFolder;

import java.util.List;

/**
 * Where the phone's local videos come from (LocalVideoModel).
 */
public interface DeviceListProvider {

    /**
     * The videos grouped by folder. firstScan true skips the slower file-system scan.
     */
    List<LocalVideoFolder> getDevices(boolean firstScan);

    /**
     * Every video, ungrouped.
     */
    List<LocalVideo> getDeviceItems();
}
