package com.ixlalor.tv.call.api.bean;

/**
 * A received datagram's length and the address it came from.
 */
public class DataPacketWrapper {
    private int length;
    private String ip;

    public DataPacketWrapper(int length, String ip) {
        this.length = length;
        this.ip = ip;
    }

    public int getLength() {
        return length;
    }

    public String getIp() {
        return ip;
    }
}
