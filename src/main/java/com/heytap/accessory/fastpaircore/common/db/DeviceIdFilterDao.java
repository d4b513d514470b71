/*
 * Declares the read, insert, update and role-scoped delete operations on device_id_filter rows.
 */
package com.heytap.accessory.fastpaircore.common.db;

import java.util.List;

public interface DeviceIdFilterDao {
    List<DeviceIdFilter> getAll();

    int deleteByRole(String spDeviceId, int role);

    void insertAll(DeviceIdFilter... filters);

    void update(DeviceIdFilter filter);
}
