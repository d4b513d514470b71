/*
 * Serializes the subtype-specific advertising block shared by the model-id and account-key data.
 * The layout is header byte 0xAF, a byte packing subtype and flags, the payload, then any extra
 * payload. Subclass builders fill the nested builder's package-private fields and call
 * validatePayload before storing a payload. majorType is not written into the bytes; callers read
 * it through getMajorType.
 */
package com.heytap.accessory.fastpaircore.sdk.provider.advertise;

import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;

public class SpecificAdvertiseData {
    private final byte[] payload;
    private final byte[] extraPayload;
    private final int majorType;
    // subtype, 5 bits
    private final int subType;
    private final byte flags;
    /**
     * Filled on the first toBytes call. Every input field is final, so the cached array stays
     * valid.
     */
    private byte[] cachedBytes;

    SpecificAdvertiseData(int major, int subtype, byte[] payload, byte[] extraPayload, byte flags) {
        this.majorType = major;
        this.subType = subtype;
        this.payload = payload;
        this.extraPayload = extraPayload;
        this.flags = flags;
    }

    public byte[] toBytes() {
        if (cachedBytes != null) {
            // The same array instance is returned each time, so a caller that changes it changes
            // what later calls see.
            return cachedBytes;
        }

        int payloadLen = payload != null ? payload.length : 0;
        int extraPayloadLen = extraPayload != null ? extraPayload.length : 0;
        // extra payload starts after the 2 header bytes and the payload
        int extrPayloadPos = 2 + payloadLen;
        // the first byte is always 0xAF
        cachedBytes = new byte[extrPayloadPos + extraPayloadLen];
        cachedBytes[0] = (byte) 0xAF;
        // subtype goes into the upper 5 bits of the second byte
        int b = (byte) subType << 3;
        // the last 3 bits represent the flags
        b |= (byte) flags;
        cachedBytes[1] = (byte) b;

        if (payloadLen > 0) {
            ByteArrayUtils2.arrayCopy(payload, 0, cachedBytes, 2, payloadLen);
        }
        if (extraPayloadLen > 0) {
            ByteArrayUtils2.arrayCopy(extraPayload, 0,
                    cachedBytes, extrPayloadPos, extraPayloadLen);
        }

        return cachedBytes;
    }

    public int getMajorType() {
        return majorType;
    }

    public static class SpecificAdvertiseDataBuilder {
        int majorType;
        int subType;
        byte flags;
        byte[] payload;
        byte[] extraPayload;

        /**
         * The checks run in a fixed order: an already stored payload, then null, then length. A
         * second payload is therefore rejected even when it is well formed.
         */
        final void validatePayload(byte[] payload, int length) throws SpecificDataException {
            if (this.payload != null) {
                throw new SpecificDataException("already add payload, type: " + subType);
            }
            if (payload == null) {
                throw new SpecificDataException("payload is null");
            }
            if (payload.length != length) {
                throw new SpecificDataException("payload length is wrong, length: "
                        + payload.length + ", must be " + length);
            }
        }
    }
}
