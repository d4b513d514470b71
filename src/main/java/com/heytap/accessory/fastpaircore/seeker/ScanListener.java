package com.heytap.accessory.fastpaircore.seeker;

/**
 * 扫描回调
 */
public interface ScanListener {
    /**
     * Like every callback here, this is delivered on SeekerManager's handler thread.
     */
    void onScanStarted();
    /**
     * 当扫描停止后回调该方法
     */
    void onScanStopped();
    /**
     * 扫描取消后回调该方法
     * @param reason 取消原因
     */
    void onScanCanceled(int reason);
    /**
     * 处理发现的设备信息
     */
    void onDeviceFound(SeekerDevice seekerDevice);
}
