/*
 * Turns a subclass's field list into a framed byte packet. getBytes clears the list and buffer,
 * lets writeFields add values in wire order, then serialize encodes them big-endian with
 * DataOutputStream, takes a header from PacketHeaderCodec, patches the total length into bytes 8
 * and 9, and copies the body in from offset 10.
 */
package com.ixlalor.tv.call.api.packet;

import com.ixlalor.tv.call.api.transport.PacketHeaderCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class EncodedPacket extends Packet {

    private List<Object> fields = new ArrayList<Object>();
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(buffer);

    public EncodedPacket(int type) {
        super(type);
    }

    /**
     * The order of additions is the order on the wire; only String, Boolean, Float, Integer,
     * byte[] and Long are encoded, and null or any other type adds no bytes.
     */
    abstract void writeFields(List<Object> fields);

    private void serialize() throws IOException {
        if (fields != null && fields.size() > 0) {
            for (Object field : fields) {
                if (field instanceof String) {
                    out.writeUTF((String) field);
                } else if (field instanceof Boolean) {
                    out.writeBoolean((Boolean) field);
                } else if (field instanceof Float) {
                    out.writeFloat((Float) field);
                } else if (field instanceof Integer) {
                    out.writeInt((Integer) field);
                } else if (field instanceof byte[]) {
                    out.write((byte[]) field);
                } else if (field instanceof Long) {
                    out.writeLong((Long) field);
                }
            }
        }

        int bodyLen = buffer.toByteArray().length;

        // 10-byte header followed by the body
        int totalLen = bodyLen + 10;

        bytes = PacketHeaderCodec.buildPacketWithLength(type, totalLen, 0, 0);

        // Stores the total little-endian in 16 bits: 266 becomes 0x0A then 0x01, and totals above
        // 65535 lose their upper bits here.
        bytes[8] = Integer.valueOf(totalLen & 255).byteValue();
        bytes[9] = Integer.valueOf(totalLen >> 8 & 255).byteValue();

        ByteArrayInputStream input = new ByteArrayInputStream(buffer.toByteArray());

        // Requires the header array to be at least totalLen bytes long so the body fits from
        // offset 10.
        input.read(bytes, 10, bodyLen);

        input.close();
        buffer.close();
        out.close();

        length = totalLen;
    }

    @Override
    public byte[] getBytes() {
        try {
            fields.clear();
            buffer.reset();
            writeFields(fields);
            serialize();
        } catch (IOException e) {
            // On an IOException, such as writeUTF given a string over 65535 encoded bytes, the
            // error is only printed and whatever bytes already holds is returned.
            e.printStackTrace();
        }
        return bytes;
    }
}
