/*
 * Holds one row of the device_id_filter table as a plain mutable bean; DeviceIdFilterDaoImpl fills
 * its public fields from a cursor and binds them into insert and update statements.
 */
package com.heytap.accessory.fastpaircore.common.db;

import com.heytap.accessory.fastpaircore.log.LogMasker;

import java.util.Objects;

public final class DeviceIdFilter {
    public long date;
    public String modelId;
    public String remoteDeviceId;
    public int recordId;
    public int role;
    public byte status;
    public String spDeviceId;

    public DeviceIdFilter(String modelId, String remoteDeviceId, String spDeviceId, long date, int role) {
        this.modelId = modelId;
        this.remoteDeviceId = remoteDeviceId;
        this.spDeviceId = spDeviceId;
        this.date = date;
        this.role = role;
    }

    public DeviceIdFilter() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeviceIdFilter)) return false;
        DeviceIdFilter bean = (DeviceIdFilter) obj;
        // Identity rests only on spDeviceId, remoteDeviceId and role, so two rows that differ in
        // recordId, modelId or date still compare equal; hashCode uses the same three fields to
        // stay consistent with this.
        return role == bean.role && Objects.equals(spDeviceId, bean.spDeviceId) && Objects.equals(remoteDeviceId, bean.remoteDeviceId);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(spDeviceId, remoteDeviceId, role);
    }

    @Override
    public final String toString() {
        // The three identifier strings pass through LogMasker before printing, while recordId,
        // date and role print as they are.
        return "DeviceIdFilterBean{modelID='" + LogMasker.maskString(modelId) + '\'' + ", id=" + recordId + ", remoteDeviceId=" + LogMasker.maskString(remoteDeviceId) + ", spDeviceId='" + LogMasker.maskString(spDeviceId) + '\'' + ", date=" + date + ", role=" + role + '}';
    }
}
