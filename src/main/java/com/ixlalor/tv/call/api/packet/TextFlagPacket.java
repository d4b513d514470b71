/*
 * Type-53 packet with a string, a boolean and an int; "ab", true, 3 encodes as 2+2, 1 and 4 bytes,
 * a 9-byte body, while a null text adds no bytes at all.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;

public class TextFlagPacket extends EncodedPacket {
    private String text;
    private boolean flag;
    private int count;

    public TextFlagPacket(int type) {
        super(type);
    }

    public static TextFlagPacket create(String text, boolean flag, int count) {
        TextFlagPacket packet = new TextFlagPacket(53);

        packet.text = text;
        packet.flag = flag;
        packet.count = count;

        return packet;
    }

    @Override
    void writeFields(List<Object> args) {
        args.add(text);
        args.add(flag);
        args.add(count);
    }
}
