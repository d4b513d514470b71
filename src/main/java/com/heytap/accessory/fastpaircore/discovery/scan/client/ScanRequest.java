/*
 * Holds the setting, filter bundle and callback of one scan request in public final fields,
 * created only through create.
 */
package com.heytap.accessory.fastpaircore.discovery.scan.client;

import android.os.Bundle;

import com.heytap.accessory.api.IDisScanCallback;
import com.heytap.accessory.bean.ScanSetting;

public class ScanRequest {
    public final ScanSetting setting;
    public final Bundle bundle;
    public final IDisScanCallback callback;

    private ScanRequest(ScanSetting scanSetting, Bundle bundle, IDisScanCallback callback) {
        this.setting = scanSetting;
        this.bundle = bundle;
        this.callback = callback;
    }

    public static ScanRequest create(ScanSetting scanSetting, Bundle bundle, IDisScanCallback callback) {
        return new ScanRequest(scanSetting, bundle, callback);
    }
}
