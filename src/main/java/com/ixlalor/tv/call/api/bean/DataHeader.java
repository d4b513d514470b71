package com.ixlalor.tv.call.api.bean;

/**
 * The fields of a packet header that the receivers read (see PacketHeaderCodec).
 */
public class DataHeader {
    private int load_type;
    private int deviceId;
    private int packetLength;

    public DataHeader(int load_type, int deviceId, int packetLength) {
        this.load_type = load_type;
        this.deviceId = deviceId;
        this.packetLength = packetLength;
    }

    public int getLoad_type() {
        return load_type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * The total length, header included.
     */
    public int getPacketLength() {
        return packetLength;
    }

    @Override
    public String toString() {
        return "DataHeader{load_type=" + load_type + ", deviceId=" + deviceId + ", packetLength=" + packetLength + '}';
    }
}
