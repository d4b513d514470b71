/*
 * Wraps the accessory discovery SDK as a process-wide singleton that scans for nearby devices and
 * reports each distinct one to a single listener. startPairing registers, once, a scanner whose ID
 * generator returns the caller's bytes. startScan initialises CentralManager asynchronously and,
 * once it is ready, starts a background scan with this object as the scan callback. onDeviceFound
 * filters results by tag so the listener hears each device once per scan.
 */
package com.heytap.tv.lib_oaf_connect.scan;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.IScanCallback;
import com.heytap.accessory.fastpaircore.discovery.scan.client.ScannerBuilders;
import com.heytap.accessory.fastpaircore.pair.DeviceIdGenerator;
import com.heytap.accessory.fastpaircore.session.ScannerHolder;

import java.util.HashSet;

public class SeekManager implements IScanCallback {
    private SeekManager() {
    }

    private static SeekManager instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SeekManager getInstance() {
        if (instance == null) {
            instance = new SeekManager();
        }
        return instance;
    }

    /**
     * Tags already reported in the current scan; cleared each time the SDK finishes initialising
     * for a new scan.
     */
    private HashSet<String> foundTags = new HashSet<>();
    private DeviceFoundListener listener;
    /**
     * Set by the first startPairing call and never reset here, so the scanner is registered at
     * most once.
     */
    private boolean started = false;

    //申明要扫描设备所需的扫描设备
    public void startPairing(final byte[] data) {
        // Later calls are ignored, even with different bytes, so the generator keeps returning the
        // first array.
        if (!started) {
            //新建扫描器
            ScannerHolder.INSTANCE.updateScanner(new ScannerBuilders.ScannerBuilder().addGenerator(new DeviceIdGenerator() {
                @Override
                public byte[] generate() {
                    return data;
                }
            }).build());
            started = true;
        }
    }

    //调用Sdk提供的方法开始扫描
    public void startScan(final Context context, final int scanType) {
        try {
            CentralManager.getInstance().initAsync(context, new IManagerCallback() { // 初始化
                @Override
                public void onInited() {
                    Log.d("SeekManager", "onInited: ");
                    ScanSetting scanSetting =
                            new ScanSetting.Builder()
                                    .setScanType(scanType) // 设置扫描模式
                                    .setLowLatencyDuration(20 * 1000) // 设置低延迟扫描时长，单位：毫秒
                                    .build();

                    // Clearing here lets devices seen in an earlier scan be reported again in this
                    // one.
                    foundTags.clear();
                    // The scan starts on AsyncTask's shared background executor, not inside the
                    // init callback; failures are only logged.
                    AsyncTask.execute(() -> {
                        try {
                            CentralManager.getInstance()
                                    .startScan(scanSetting, null, SeekManager.this);
                        } catch (DiscoveryException e) {
                            e.printStackTrace();
                            Log.d("SeekManager", "startScan: " + e.getLocalizedMessage());
                        }
                    });

                }

                @Override
                public void onReleased() {
                    Log.d("SeekManager", "onReleased: ");
                }
            });
        } catch (SdkUnsupportedException e) {
            e.printStackTrace();
        }
    }

    public void cancelScan() {
        AsyncTask.execute(() -> {
            try {
                CentralManager.getInstance().cancelScan();
            } catch (DiscoveryException e) {
                e.printStackTrace();
                Log.d("SeekManager", "cancleScan: " + e.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onCancel() {
        Log.d("SeekManager", "onCancel: ");
    }

    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        String tag = deviceInfo.getTag();

        Log.d("SeekManager", "onDeviceFound: " + tag);

        // TextUtils.isEmpty already rejects null and empty tags, so only non-empty unseen tags
        // pass; for tags a, a, b the listener hears a and b.
        if (!TextUtils.isEmpty(tag) && !"".equals(tag) && !foundTags.contains(tag)) {
            // The tag is recorded even with no listener set, so a listener attached later is not
            // told about it during this scan.
            foundTags.add(deviceInfo.getTag());
            if (listener != null) {
                listener.notifyDeviceFound(deviceInfo);
            }
        }
    }

    public void setListener(DeviceFoundListener listener) {
        this.listener = listener;
    }
}
