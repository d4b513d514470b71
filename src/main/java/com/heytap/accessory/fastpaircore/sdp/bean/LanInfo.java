/*
 * Captures a service found by network service discovery (host address, service name and type, a
 * device id, and TXT attributes) and carries it between processes as a Parcelable. The
 * NsdServiceInfo constructor converts each attribute value from hex text to bytes and drops the
 * "data" and "salt" entries. toString masks the address and device id through LogMasker. The
 * parcel holds a count, then for each attribute a presence flag, an optional length and bytes, and
 * the key. The Parcel constructor reads these back in the same order.
 */
package com.heytap.accessory.fastpaircore.sdp.bean;

import android.net.nsd.NsdServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LanInfo implements Parcelable {
    public String hostAddress;
    private String serviceName;
    private String serviceType;
    public byte[] spDeviceId;
    public Map<String, byte[]> attributes = new HashMap<>();

    public LanInfo(NsdServiceInfo nsdServiceInfo, byte[] spDeviceId) {
        // The service must already have a host address, because getHost() is dereferenced without
        // a check.
        this.hostAddress = nsdServiceInfo.getHost().getHostAddress();
        // A null device id becomes an empty array, so this constructor never leaves spDeviceId
        // null.
        if (spDeviceId == null) {
            this.spDeviceId = new byte[0];
        } else {
            this.spDeviceId = spDeviceId;
        }
        this.serviceName = nsdServiceInfo.getServiceName();
        this.serviceType = nsdServiceInfo.getServiceType();
        Map<String, byte[]> serviceAttributes = nsdServiceInfo.getAttributes();
        // The "data" and "salt" entries are skipped; the rest are decoded from hex text
        for (String key : serviceAttributes.keySet()) {
            if (!key.equals("data") && !key.equals("salt")) {
                byte[] attribute = serviceAttributes.get(key);
                if (attribute != null) {
                    // Each value's bytes are read as UTF-8 text, and that text is passed to
                    // HexUtils.hexToBytes. Null values are skipped, so this constructor stores
                    // only entries that had a value.
                    this.attributes.put(key, HexUtils.hexToBytes(new String(attribute, StandardCharsets.UTF_8)));
                }
            }
        }
    }

    @Override
    public String toString() {
        // Only the address and device id are masked. The service name, type and attribute map are
        // printed as they are, and byte[] values print as array identities, not contents.
        return "LanInfo{mIp='" + LogMasker.maskAddress(this.hostAddress) + "', mServiceName='" + this.serviceName + "', mServiceType='" + this.serviceType + "', mSpDeviceId=" + LogMasker.maskBytes(this.spDeviceId) + ", mAttribute=" + this.attributes + "}";
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hostAddress);
        dest.writeString(this.serviceName);
        dest.writeString(this.serviceType);
        dest.writeByteArray(this.spDeviceId);
        // The count comes first so the reader knows how many entries follow. HashMap iteration
        // order is arbitrary, but each entry carries its own key, so order does not matter.
        dest.writeInt(this.attributes.size());
        // Each entry: presence flag, then length and bytes if present, then the key
        for (String key : this.attributes.keySet()) {
            byte[] value = this.attributes.get(key);
            if (value != null) {
                dest.writeInt(1);
                // This explicit length sizes the array on the read side. writeByteArray also
                // writes its own length, which readByteArray checks against the array size, so the
                // two must agree.
                dest.writeInt(value.length);
                dest.writeByteArray(value);
            } else {
                dest.writeInt(0);
            }
            dest.writeString(key);
        }
    }

    protected LanInfo(Parcel in) {
        this.hostAddress = in.readString();
        this.serviceName = in.readString();
        this.serviceType = in.readString();
        this.spDeviceId = in.createByteArray();
        int length = in.readInt();
        for (int i = 0; i < length; i++) {
            byte[] bytes = null;
            // Flag 1 means a value follows, and any other flag stores null under the key. For
            // example, key "k" with 3 bytes is written as 1, 3, the array, then "k".
            if (in.readInt() == 1) {
                bytes = new byte[in.readInt()];
                in.readByteArray(bytes);
            }
            // The key is read after its value, which matches the write order.
            this.attributes.put(in.readString(), bytes);
        }
    }

    public static final Parcelable.Creator<LanInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new LanInfo(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new LanInfo[i];
        }
    };
}
