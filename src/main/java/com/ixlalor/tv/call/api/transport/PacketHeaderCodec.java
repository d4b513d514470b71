package com.ixlalor.tv.call.api.transport;

import com.ixlalor.tv.call.api.bean.DataHeader;

/**
 * The 10-byte header in front of every packet of the TV protocol, on the control channel and in
 * discovery datagrams. Its fields are little-endian: bytes 0-1 the load type, 2-3 the device id
 * (the sender's kind: 0 from the phone, 56 from a TV), 4-7 an argument, 8-9 the total length of
 * the packet including the header.
 */
public class PacketHeaderCodec {

    public static final int HEADER_LENGTH = 10;

    /**
     * Room for a discovery datagram after the header: a receiver reads at most 1400 bytes.
     */
    private static final int MAX_DATAGRAM = 1400;

    /**
     * The header in a buffer large enough for a discovery payload; the caller writes the payload at
     * offset 10 and the length into bytes 8-9.
     */
    public static byte[] buildPacket(int type, int deviceId, int argument) {
        byte[] packet = new byte[MAX_DATAGRAM];
        writeHeader(packet, type, 0, deviceId, argument);
        return packet;
    }

    /**
     * A buffer of exactly totalLength bytes with the header, length included, filled in.
     */
    public static byte[] buildPacketWithLength(int type, int totalLength, int deviceId, int argument) {
        byte[] packet = new byte[totalLength];
        writeHeader(packet, type, totalLength, deviceId, argument);
        return packet;
    }

    public static DataHeader parseHeader(byte[] data) {
        return new DataHeader(readShort(data, 0), readShort(data, 2), readShort(data, 8));
    }

    private static void writeHeader(byte[] packet, int type, int totalLength, int deviceId, int argument) {
        writeShort(packet, 0, type);
        writeShort(packet, 2, deviceId);
        writeShort(packet, 4, argument);
        writeShort(packet, 6, argument >> 16);
        writeShort(packet, 8, totalLength);
    }

    private static void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value & 0xFF);
        data[offset + 1] = (byte) (value >> 8 & 0xFF);
    }

    private static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }
}
