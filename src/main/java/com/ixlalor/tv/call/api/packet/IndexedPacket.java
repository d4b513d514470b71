/*
 * Type-123 packet with three ints, the fixed code 0x7C, an index and a value, giving a 12-byte
 * body; TouchPacket uses the same type and differs by code.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;

public class IndexedPacket extends EncodedPacket {
    public int code;
    public int index;
    public int value;


    public IndexedPacket() {
        super(123);
    }

    public static IndexedPacket create(int index, int value) {
        IndexedPacket packet = new IndexedPacket();

        packet.code = 0x7C;
        packet.index = index;
        packet.value = value;

        return packet;

    }

    @Override
    void writeFields(List<Object> fields) {
        fields.add(code);
        fields.add(index);
        fields.add(value);
    }
}
