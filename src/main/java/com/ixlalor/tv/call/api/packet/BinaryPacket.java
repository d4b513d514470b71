/*
 * Wraps an int id and a raw byte array in a type-65 packet; the array is written into the body
 * without a length prefix, so only the header's total length bounds it.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;

public class BinaryPacket extends EncodedPacket {

    private byte[] data;
    private int id;

    public BinaryPacket(int type) {
        super(type);
    }

    public static BinaryPacket create(int id, byte[] data) {
        BinaryPacket packet = new BinaryPacket(65);

        packet.data = data;
        packet.id = id;

        return packet;
    }

    @Override
    void writeFields(List<Object> fields) {
        fields.add(id);
        fields.add(data);
    }

}
