/*
 * Turns a scan result into the matching device subclass according to its result type, or returns
 * null. The three fast-pair types need fast pair to be enabled in the SeekerManager filter config,
 * and the account-key and device-id types also need their extra info present on the result. A
 * created device gets its source id from the scan result type; callers must handle null.
 */
package com.heytap.accessory.fastpaircore.device;

import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.seeker.SeekerManager;

/**
 * 创建各类设备实例
 */
public class DeviceFactory {
    private static final String TAG = "DeviceFactory";

    public static BaseDevice createDevice(BleSearchResult scanInfo, String tag) {

        BaseDevice basePeerDevice = null;
        // Plugin and discovery results always yield a device; the remaining cases may fall through
        // with null.
        switch (scanInfo.getResultType()) {
            case BLE_PLUGIN:
                basePeerDevice = new PluginDevice(scanInfo, tag);
                break;
            case BLE_DISCOVERY:
                basePeerDevice = new SimpleDevice(scanInfo, tag);
                break;
            case BLE_MODEL_ID:
                // With fast pair disabled, an error is logged and null is returned instead of a
                // FastPairDevice.
                if (!SeekerManager.getInstance().getFilterConfig().isFastPairSupported()) {
                    Logger2.error(TAG, "createScanDevice failed, unsupported fast pair");
                    break;
                } else {
                    basePeerDevice = new FastPairDevice(scanInfo, tag);
                    Logger2.info(TAG, "create fast pair device");
                }
                break;
            case BLE_ACCOUNT_KEY:
                if (!SeekerManager.getInstance().getFilterConfig().isFastPairSupported()) {
                    Logger2.error(TAG, "createScanDevice failed, unsupported fast pair");
                    break;
                } else {
                    AccountInfo info = scanInfo.getAccountKeyInfo();
                    // An account-key result without account info yields null, with nothing logged.
                    if (info != null) {
                        Logger2.info(TAG + " - AKTrack", "new ak device");
                        basePeerDevice = new AccountKeyDevice(scanInfo, tag, info);
                    }
                }
                break;
            case BLE_DEVICE_ID:
                if (!SeekerManager.getInstance().getFilterConfig().isFastPairSupported()) {
                    Logger2.error(TAG, "createScanDevice failed, unsupported fast pair");
                    break;
                } else {
                    DeviceIdFilter deviceIdFilter = scanInfo.getDeviceIdInfo();
                    // A device-id result without a DeviceIdFilter likewise yields null.
                    if (deviceIdFilter != null) {
                        Logger2.info(TAG + " - DIFTrack", "new dif device");
                        basePeerDevice = new DifDevice(scanInfo, tag, deviceIdFilter);
                    }
                }
                break;
            default:
                break;
        }
        if (basePeerDevice != null) {
            // Only a created device gets a source id, so a null result never reaches this call.
            basePeerDevice.setSourceId(scanInfo.getType());
        }
        return basePeerDevice;
    }
}
