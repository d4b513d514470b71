/*
 * Type-60 packet holding one string in writeUTF form, a 2-byte length then the text; a null text
 * leaves only the 10-byte header.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;

public class TextPacket extends EncodedPacket {

    String text;

    public TextPacket(int type) {
        super(type);
    }

    public static TextPacket create(String text) {
        TextPacket packet = new TextPacket(60);
        packet.text = text;

        return packet;
    }

    @Override
    void writeFields(List<Object> fields) {
        fields.add(text);
    }
}
