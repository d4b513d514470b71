/*
 * Wraps a given byte array as payload with no parsed device info, so info is null for this
 * subtype.
 */
package com.heytap.accessory.fastpaircore.scan;

public final class RawScanResult extends ScanResultBase {
    private final byte[] data;

    public RawScanResult(byte[] data) {
        super(null);
        this.data = data;
    }

    @Override
    public final byte[] getPayload() {
        return data;
    }
}
