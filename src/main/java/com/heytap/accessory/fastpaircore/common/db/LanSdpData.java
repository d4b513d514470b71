/*
 * Collects the network, pairing and key material for one LAN peer in public fields. Equality and
 * hashing look at spDeviceId alone, so a set or map keyed on these objects keeps one entry per
 * spDeviceId regardless of the other fields, and toString masks identifiers for logging.
 */
package com.heytap.accessory.fastpaircore.common.db;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.Arrays;
import java.util.Objects;

public class LanSdpData {
    public int id;
    public String routeInfo;
    public String ssid;
    public String p2pPasswd;
    public byte[] spDeviceId;
    public byte[] p2pKey;
    public byte[] p2pIv;
    public String p2pFreq;
    public byte[] encryptedKsc;
    public byte[] remoteDeviceId;
    public byte[] kscKey;
    public String kscIv;
    public byte[] kscAlias;
    public byte[] kscAliasKey;
    public String kscAliasIv;
    public byte[] modelId;
    public byte[] modelIdKey;
    public String modelIv;
    public String ipAddress;
    public String encryptedPasswd;
    public String p2pAlias;
    public String deviceName;
    public String nsdJumpToApp;
    public boolean isPaired;
    public boolean isBindToCurrentRoute;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LanSdpData)) return false;
        LanSdpData bean = (LanSdpData) obj;
        // Arrays.equals compares the byte contents, so two distinct arrays holding the same bytes
        // are equal, and two null spDeviceId values also count as equal.
        return Arrays.equals(spDeviceId, bean.spDeviceId);
    }

    @Override
    public int hashCode() {
        // Hashing the hex text of spDeviceId gives equal hashes for byte-for-byte equal arrays,
        // which keeps hashCode consistent with equals.
        return Objects.hash(HexUtils.bytesToHex(spDeviceId));
    }

    @Override
    public String toString() {
        // Only identifiers, address, name and flags are printed, each through LogMasker; keys,
        // ivs, passwords and the ssid are left out entirely.
        return "LanSdpDataBean{id=" + id + ", route info='" + LogMasker.maskString(routeInfo) + '\'' + ", spDeviceId='" + LogMasker.maskBytes(spDeviceId) + '\'' + ", remoteDeviceId='" + LogMasker.maskBytes(remoteDeviceId) + '\'' + ", modelId='" + LogMasker.maskBytes(modelId) + '\'' + ", kscAlias='" + LogMasker.maskBytes(kscAlias) + '\'' + ", ipAddress='" + LogMasker.maskString(ipAddress) + '\'' + ", deviceName='" + LogMasker.maskString(deviceName) + '\'' + ", nsdJumpToApp='" + LogMasker.maskString(nsdJumpToApp) + '\'' + ", isBindToCurrentRoute='" + isBindToCurrentRoute + '\'' + '}';
    }
}
