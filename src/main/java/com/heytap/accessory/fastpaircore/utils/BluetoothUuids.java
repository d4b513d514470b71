/*
 * Builds Bluetooth service UUIDs once, in a static initializer, by expanding 16-bit ids into full
 * UUID strings. Most are exposed as UUID and three as ParcelUuid, for APIs that need that type. It
 * also exposes a fixed three-byte array, PAYLOAD_PREFIX.
 */
package com.heytap.accessory.fastpaircore.utils;

import android.os.ParcelUuid;

import java.util.UUID;

public class BluetoothUuids {
    public static final ParcelUuid PARCEL_SERVICE_6868;
    public static final ParcelUuid PARCEL_SERVICE_6869;
    public static final ParcelUuid PARCEL_SERVICE_AFAF;
    public static final UUID SERVICE_0001;
    public static final UUID SERVICE_1001;
    public static final UUID SERVICE_1002;
    public static final UUID SERVICE_1003;
    public static final UUID SERVICE_1004;
    public static final UUID SERVICE_1005;
    public static final UUID SERVICE_1101;
    public static final UUID SERVICE_1201;
    public static final UUID SERVICE_1301;
    public static final UUID SERVICE_1401;
    public static final UUID SERVICE_1501;
    public static final UUID SERVICE_2902;
    public static final UUID SERVICE_AFAF;
    public static final byte[] PAYLOAD_PREFIX = {-102, 7, -81};

    static {
        // One string serves both SERVICE_AFAF and PARCEL_SERVICE_AFAF, so the UUID and ParcelUuid
        // forms always match.
        String hexString = uuidString(44975);
        SERVICE_AFAF = UUID.fromString(hexString);
        SERVICE_0001 = UUID.fromString(uuidString(1));
        SERVICE_1001 = UUID.fromString(uuidString(4097));
        SERVICE_1002 = UUID.fromString(uuidString(4098));
        SERVICE_1003 = UUID.fromString(uuidString(4099));
        SERVICE_1004 = UUID.fromString(uuidString(4100));
        SERVICE_1005 = UUID.fromString(uuidString(4101));
        SERVICE_1101 = UUID.fromString(uuidString(4353));
        SERVICE_1201 = UUID.fromString(uuidString(4609));
        SERVICE_1301 = UUID.fromString(uuidString(4865));
        SERVICE_1401 = UUID.fromString(uuidString(5121));
        SERVICE_1501 = UUID.fromString(uuidString(5377));
        SERVICE_2902 = UUID.fromString(uuidString(10498));
        // ParcelUuid.fromString parses the same text format as UUID.fromString.
        PARCEL_SERVICE_6868 = ParcelUuid.fromString(uuidString(26728));
        PARCEL_SERVICE_6869 = ParcelUuid.fromString(uuidString(26729));
        PARCEL_SERVICE_AFAF = ParcelUuid.fromString(hexString);
    }

    // expands a 16-bit id into the Bluetooth base UUID
    private static String uuidString(int shortId) {
        // Example: uuidString(1) gives "00000001-0000-1000-8000-00805f9b34fb", and %04x pads to
        // four lowercase hex digits, so 4097 fills them as "1001", which matches SERVICE_1001. An
        // id above 0xFFFF would give more than four digits and a longer first group.
        return String.format("0000%04x-0000-1000-8000-00805f9b34fb", Integer.valueOf(shortId));
    }
}
