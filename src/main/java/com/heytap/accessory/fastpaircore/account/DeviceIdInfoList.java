package com.heytap.accessory.fastpaircore.account;

import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.common.db.FastPairDatabase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device-id filters of the devices paired before (device_id_filter), read from the database on
 * first use and kept in memory.
 */
public final class DeviceIdInfoList {
    private static volatile DeviceIdInfoList instance;

    public final List<DeviceIdFilter> deviceIdFilters = new CopyOnWriteArrayList<>();

    private DeviceIdInfoList() {
        deviceIdFilters.addAll(FastPairDatabase.getInstance().deviceIdFilterDao().getAll());
    }

    public static DeviceIdInfoList getInstance() {
        if (instance == null) {
            synchronized (DeviceIdInfoList.class) {
                if (instance == null) {
                    instance = new DeviceIdInfoList();
                }
            }
        }
        return instance;
    }
}
