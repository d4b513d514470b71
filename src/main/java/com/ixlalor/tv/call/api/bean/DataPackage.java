package com.ixlalor.tv.call.api.bean;

/**
 * A packet queued for the control channel: its first len bytes of data are written.
 */
public class DataPackage {
    private int len;
    private byte[] data;

    public DataPackage(int len, byte[] data) {
        this.len = len;
        this.data = data;
    }

    public int getLen() {
        return len;
    }

    public byte[] getData() {
        return data;
    }
}
