/*
 * Type-80 packet whose body is one big-endian int, so create(1) yields the header followed by 00
 * 00 00 01.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;

public class ValuePacket extends EncodedPacket {
    private int value;

    public ValuePacket(int type) {
        super(type);
    }
    public static ValuePacket create(int value) {
        ValuePacket packet = new ValuePacket(80);

        packet.value = value;

        return packet;
    }

    @Override
    void writeFields(List<Object> fields) {
        fields.add(value);
    }
}
