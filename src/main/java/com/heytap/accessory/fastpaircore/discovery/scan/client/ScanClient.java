/*
 * Represents one caller's scan. Its lifetime is the sum of the low-latency, balanced and low-power
 * durations from its ScanSetting, counted from construction. Its filters are read once from the
 * request bundle. Clients are built with create, registered with ScanClientAdmin, started, and
 * then fed each found device through onDeviceFound. That method drops devices while the client is
 * unstarted, reports a timeout, applies the filters, and hands the device either back to the admin
 * or to the remote callback. onScanCancel notifies the remote side once the time is up or a cancel
 * is forced.
 */
package com.heytap.accessory.fastpaircore.discovery.scan.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.heytap.accessory.api.IDisScanCallback;
import com.heytap.accessory.bean.CharacterScanFilter;
import com.heytap.accessory.bean.ClassScanFilter;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.StateScanFilter;
import com.heytap.accessory.discovery.IScanFilter;
import com.heytap.accessory.fastpaircore.discovery.scan.ScanService;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ScanClient {
    private final ScanClientAdmin admin;
    /**
     * Set only by start(). Until then onDeviceFound passes nothing on, but still reports the
     * client as alive.
     */
    private volatile boolean started;
    /**
     * The whole lifetime of the scan in milliseconds, measured from startTimeMillis; isTimeout and
     * getRemainingTime both compare against it.
     */
    private int totalScanTimeMillis;
    private List<IScanFilter> filters;
    private final int clientId;
    private final IDisScanCallback callback;
    private final ScanSetting setting;
    private final long startTimeMillis;

    private ScanClient(ScanClientAdmin admin, ScanSetting setting, Bundle bundle, IDisScanCallback callback, int clientId) {
        this.totalScanTimeMillis = 0;
        this.started = false;
        this.filters = new ArrayList<>();
        this.admin = admin;
        this.setting = setting;
        this.callback = callback;
        this.clientId = clientId;
        // For durations 2000, 3000 and 5000 the client lives 10000 ms.
        int totalScanTimeMillis = setting.getLowLatencyDuration() + setting.getBalancedDuration() + setting.getLowPowerDuration();
        this.totalScanTimeMillis = totalScanTimeMillis;
        // When the sum is zero or negative, the low-power duration alone becomes the lifetime.
        if (totalScanTimeMillis <= 0) {
            Logger2.notice("ScanClient", "totalScanTimeMillis invalid, total: " + this.totalScanTimeMillis + ", lowLatency: " + setting.getLowLatencyDuration() + ", balanced: " + setting.getBalancedDuration() + ", lowPower: " + setting.getLowPowerDuration());
            this.totalScanTimeMillis = setting.getLowPowerDuration();
        }
        this.filters.clear();
        if (Objects.nonNull(bundle)) {
            // The class loader is set before reading parcelables so the bundle can unmarshal the
            // filter classes. A missing key adds a null entry, which the filter loop passes over
            // because null fails every instanceof check.
            bundle.setClassLoader(ScanClient.class.getClassLoader());
            this.filters.add((IScanFilter) bundle.getParcelable("ClassScanFilter"));
            this.filters.add((IScanFilter) bundle.getParcelable("StateScanFilter"));
            this.filters.add((IScanFilter) bundle.getParcelable("CharaScanFilter"));
        }
        this.startTimeMillis = System.currentTimeMillis();
        Logger2.info("ScanClient", "filter size: " + this.filters.size() + ", s_t: " + startTimeMillis + ", t_t: " + this.totalScanTimeMillis);
    }

    /**
     * True once at least totalScanTimeMillis have passed since construction; for example, start
     * 1000 and total 10000 time out from now = 11000 onward.
     */
    private boolean isTimeout(long now) {
        return now - this.startTimeMillis >= this.totalScanTimeMillis;
    }

    /**
     * Returns true when the device must be withheld from this client. Filters are checked in list
     * order and the first one that rejects decides. An empty list or a null device lets the device
     * through.
     */
    private boolean isDeviceFiltered(List<IScanFilter> deviceList, DeviceInfo deviceInfo) {
        if (deviceList.size() == 0) {
            return false;
        }
        if (deviceInfo == null) {
            return false;
        }
        for (IScanFilter filter : deviceList) {
            if (filter instanceof ClassScanFilter) {
                ClassScanFilter filter2 = (ClassScanFilter) filter;
                // A class filter maps a major class to its allowed minors. An empty map accepts
                // all devices. A major that is absent, or mapped to an empty set, is rejected. A
                // minor set holding 0 accepts any minor of that major.
                if (filter2.getMap().size() != 0) {
                    Set classFilterKey = filter2.getMap().keySet();
                    HashSet classFilterValue = (HashSet) filter2.getMap().get(deviceInfo.getMajor());
                    if (classFilterValue == null || classFilterValue.size() == 0) {
                        Logger2.debug("ScanClient", "ifDeviceIsFiltered ignore, ClassScanFilter, major filter: " + Arrays.toString(classFilterKey.toArray()) + "\n clientId: " + getClientId() + ", deviceInfo: " + deviceInfo);
                        return true;
                    }
                    if (classFilterValue.contains(0)) {
                        continue;
                    } else if (!classFilterValue.contains(deviceInfo.getMinor())) {
                        Logger2.debug("ScanClient", "ifDeviceIsFiltered ignore, ClassScanFilter, minor filter: " + Arrays.toString(classFilterValue.toArray()) + "\n clientId: " + getClientId() + ", deviceInfo: " + deviceInfo);
                        return true;
                    }
                }
            } else if (filter instanceof StateScanFilter) {
                StateScanFilter stateFilter = (StateScanFilter) filter;
                // A state filter only acts when its pair state is 0 and the device is paired. It
                // rejects when the connect type shares any bit with the paired type; for example,
                // paired 0b011 and connect 0b010 is rejected. A connect type of 0 never rejects.
                if (stateFilter.getPairState() == 0 && deviceInfo.isPaired()) {
                    int filterType = deviceInfo.getPairedType();
                    int deviceType = deviceInfo.getConnectType();
                    if (deviceType == 0) {
                        continue;
                    }
                    if ((deviceType & filterType) != 0) {
                        Logger2.debug("ScanClient", "ifDeviceIsFiltered ignore, StateScanFilter, pairedType: " + filterType + ", connectType:" + deviceType + "\n clientId: " + getClientId() + ", deviceInfo: " + deviceInfo);
                        return true;
                    }
                }
            } else {
                if (filter instanceof CharacterScanFilter) {
                    // A character filter with a non-empty id set works as an allow list: the
                    // device passes only if its id equals one of the byte arrays in the set.
                    boolean isFiltered = true;
                    Set characterFilterSet = (((CharacterScanFilter) filter).getDeviceIdSet());
                    if (characterFilterSet.isEmpty()) {
                        continue;
                    }
                    Iterator it = characterFilterSet.iterator();
                    while (it.hasNext()) {
                        byte[] deviceId = (byte[]) it.next();
                        if (ByteArrayUtils.arrayEquals(deviceInfo.getDeviceId(), deviceId)) {
                            isFiltered = false;
                        }
                    }
                    if (isFiltered) {
                        Logger2.debug("ScanClient", "ifDeviceIsFiltered ignore, CharacterScanFilter, clientId: " + getClientId() + ", deviceInfo: " + deviceInfo);
                        return isFiltered;
                    }
                }
                continue;
            }
            // A class or state filter that lets the device through moves on to the next filter
            continue;
        }
        return false;
    }

    public static ScanClient create(ScanClientAdmin admin, ScanSetting setting, Bundle args, IDisScanCallback callback, int clientId) {
        return new ScanClient(admin, setting, args, callback, clientId);
    }

    public int getClientId() {
        return this.clientId;
    }

    /**
     * Clamped at zero; for example, start 1000, total 10000 and now 4000 give 7000, and any now
     * past 11000 gives 0.
     */
    public long getRemainingTime(long currentTimeMillis) {
        return Math.max(this.totalScanTimeMillis - (currentTimeMillis - this.startTimeMillis), 0L);
    }

    public ScanSetting getSetting() {
        return this.setting;
    }

    public long getStartTime() {
        return this.startTimeMillis;
    }

    /**
     * The result tells the admin whether to keep the client. It is false only on timeout. It is
     * true when the device was delivered or filtered out, or dropped because the client is
     * unstarted or has no callback.
     */
    public boolean onDeviceFound(DeviceInfo deviceInfo, long currentTimeMillis) throws RemoteException {
        if (!started) {
            Logger2.debug("ScanClient", "onDeviceFound ignore, no started, clientId: " + getClientId() + ", deviceInfo: " + deviceInfo);
            return true;
        }
        if (callback == null) {
            Logger2.notice("ScanClient", "onDeviceFound ignore, no callback, clientId: " + getClientId() + ", deviceInfo: " + deviceInfo);
            return true;
        }
        if (isTimeout(currentTimeMillis)) {
            Logger2.notice("ScanClient", "onDeviceFound ignore, timeout, clientId: " + getClientId() + ", deviceInfo: " + deviceInfo);
            return false;
        }
        if (isDeviceFiltered(filters, deviceInfo)) {
            return true;
        }
        Logger2.info("ScanClient", "onDeviceFound, id: " + getClientId() + ", handleByService: " + setting.isHandleByService() + ", device: " + deviceInfo);
        // Service-handled clients send the device back through the admin to the scanner. Other
        // clients receive it directly over the remote callback, after the outer SDK version looked
        // up by client id has been stored on the device.
        if (setting.isHandleByService()) {
            admin.forwardDevice(deviceInfo, setting.isForcedDiscovery());
        } else {
            int deviceId = this.clientId;
            deviceInfo.getOuterSdkVersion();
            deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(deviceId));
            callback.onDeviceFound(deviceInfo);
        }
        return true;
    }

    /**
     * Sends onCancel when forced or timed out, and returns whether it did so. A RemoteException
     * from the callback is logged and still counts as cancelled, so callers drop the client either
     * way.
     */
    public boolean onScanCancel(long currentTimeMillis, boolean force) {
        if (callback == null) {
            Logger2.notice("ScanClient", "onScanCancel failed, no callback");
            return false;
        }
        if (!force && !isTimeout(currentTimeMillis)) {
            return false;
        }
        Logger2.notice("ScanClient", "onScanCancel, force: " + force + ", [s_t: " + this.startTimeMillis + ", c_t: " + currentTimeMillis + ", t_t: " + this.totalScanTimeMillis + "]");
        try {
            callback.onCancel();
        } catch (RemoteException e) {
            Logger2.error("ScanClient", "onScanCancel id: " + getClientId(), e);
        }
        return true;
    }

    /**
     * ScanClientAdmin.startAllClients calls this for each registered client.
     */
    public void start() {
        started = true;
    }
}
