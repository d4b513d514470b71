/*
 * Produces the pairing advertisement bytes: an optional 6-byte device id, a major type byte, a
 * pairing type byte and an optional nickname. The builder enforces the device id and nickname
 * lengths. build() lays the fields out in that order, and getServiceUuid picks one of two service
 * UUIDs depending on whether a device id was given.
 */
package com.heytap.accessory.fastpaircore.sdk.provider.advertise;

import android.os.ParcelUuid;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.BluetoothUuids;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

public class PairingAdvertiseData {
    private static final String tag = "PairingAdvertiseData";
    private final byte[] deviceId;
    private final byte majorType;
    private final byte advPairType;
    private final byte[] nickName;

    PairingAdvertiseData(byte[] id, byte major, byte advPairType, byte[] name) {
        deviceId = id;
        majorType = major;
        this.advPairType = advPairType;
        nickName = name;
    }

    /**
     * The output is [deviceId][majorType][advPairType][nickname], and the device id and nickname
     * together never exceed 25 bytes.
     */
    public byte[] build() {
        int deviceIdLen = deviceId == null ? 0 : deviceId.length;
        // device id and nickname share at most 25 bytes
        int maxNameLength = 25 - deviceIdLen;
        int nameLen = nickName == null ? 0 : nickName.length;
        // For example, with a 6-byte device id the budget is 19, so a 25-byte name is cut to 19
        // and the result is 6 + 2 + 19 = 27 bytes. Without a device id, the builder's 25-byte
        // limit already keeps names within budget.
        if (nameLen > maxNameLength) {
            Logger2.warn(tag, "invalid nickName length: " + nameLen
                    + ", must be 0-" + maxNameLength);
            nameLen = maxNameLength;
        }
        // i is the nickname offset: past the device id and the two type bytes.
        int i = deviceIdLen + 1 + 1;
        byte[] bytes = new byte[i + nameLen];
        if (deviceIdLen > 0) {
            ByteArrayUtils2.arrayCopy(deviceId, 0, bytes, 0, deviceIdLen);
        }
        bytes[deviceIdLen] = majorType;
        bytes[deviceIdLen + 1] = advPairType;
        if (nameLen > 0) {
            // The whole nickname is logged as masked hex, even when fewer bytes are copied.
            Logger2.info(tag, "advertise nickName:"
                    + LogMasker.mask(HexUtils.bytesToHex(nickName)));
            ByteArrayUtils2.arrayCopy(nickName, 0, bytes, i, nameLen);
        }
        return bytes;
    }

    public byte[] getNickName() {
        return nickName;
    }

    public ParcelUuid getServiceUuid() {
        // The only input to this choice is whether a device id was set.
        if (deviceId == null) {
            return BluetoothUuids.PARCEL_SERVICE_6869;
        } else {
            return BluetoothUuids.PARCEL_SERVICE_6868;
        }
    }

    public static class PairingAdvertiseDataBuilder {
        private final byte majorType;
        private final byte advPairType;
        private byte[] deviceId;
        private byte[] nickName;

        public PairingAdvertiseDataBuilder(int major, int advPairType) {
            // Both casts keep only the low 8 bits, so an input of 0x1FF is stored as 0xFF.
            this.majorType = (byte) major;
            this.advPairType = (byte) (advPairType & 0xff);
            Logger2.debug(tag, "build major:" + majorType + " advPairType: " + HexUtils.byteToHex(this.advPairType));
        }

        public PairingAdvertiseDataBuilder setNickName(byte[] name) {
            // An empty input is ignored and keeps any name set earlier, rather than clearing it.
            if (ByteArrayUtils.isEmpty(name)) {
                return this;
            }
            // The 25-byte limit is the no-device-id budget; build trims further when a device id
            // is present.
            if (name.length > 25) {
                throw new IllegalArgumentException("nickName invalid, length: "
                        + name.length + ", but limit: 25");
            }
            nickName = name;
            return this;
        }

        public PairingAdvertiseDataBuilder setDeviceId(byte[] id) {
            // Null or any length other than 6 throws.
            if (id == null || id.length != 6) {
                throw new IllegalArgumentException("deviceId invalid, length must be 6");
            }
            deviceId = id;
            return this;
        }

        public PairingAdvertiseData build() {
            return new PairingAdvertiseData(deviceId, majorType, advPairType, nickName);
        }
    }
}
