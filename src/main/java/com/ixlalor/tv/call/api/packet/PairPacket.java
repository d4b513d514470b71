/*
 * Type-51 packet whose body is two ints, first then second, 8 bytes in all; the factory assigns
 * them in the other order, which does not change the output.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;

public class PairPacket extends EncodedPacket {

    public int first;
    public int second;


    public PairPacket(int type) {
        super(type);
    }

    public static PairPacket create(int first, int second) {
        PairPacket packet = new PairPacket(51);

        packet.second = second;
        packet.first = first;

        return packet;

    }

    @Override
    void writeFields(List<Object> fields) {
        fields.add(first);
        fields.add(second);
    }
}
