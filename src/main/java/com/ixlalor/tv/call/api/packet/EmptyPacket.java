/*
 * Packet of any caller-chosen type with no body fields, so getBytes yields only the 10-byte header
 * with a total length of 10.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;

public class EmptyPacket extends EncodedPacket {

    public EmptyPacket(int type) {
        super(type);
    }

    public static EmptyPacket create(int type) {
        EmptyPacket packet = new EmptyPacket(type);

        return packet;
    }

    @Override
    void writeFields(List<Object> fields) {

    }
}
