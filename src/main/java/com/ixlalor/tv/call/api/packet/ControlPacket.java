/*
 * Type-124 packets whose body is a command code followed by any ints in values; four factories set
 * codes 135, 134, 136 and 137 with no values, and createWithValue sets 138 plus one int.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;

public class ControlPacket extends EncodedPacket {
    public int code;
    public int[] values;

    public ControlPacket() {
        super(124);
    }

    public static ControlPacket createPrimary() {
        ControlPacket command = new ControlPacket();
        command.code = 135;

        return command;
    }

    public static ControlPacket createSecondary() {
        ControlPacket command = new ControlPacket();
        command.code = 134;

        return command;
    }

    public static ControlPacket createTertiary() {
        ControlPacket command = new ControlPacket();
        command.code = 136;

        return command;
    }

    public static ControlPacket createQuaternary() {
        ControlPacket command = new ControlPacket();
        command.code = 137;

        return command;
    }

    public static ControlPacket createWithValue(int value) {
        ControlPacket command = new ControlPacket();
        command.code = 138;
        command.values = new int[1];
        command.values[0] = value;

        return command;
    }



    @Override
    void writeFields(List<Object> fields) {
        fields.add(code);

        // The no-value factories leave values null, so only the code goes out: a 4-byte body and
        // 14-byte packet, versus 8 and 18 bytes for createWithValue.
        if (null != values) {
            for (int value : values) {
                fields.add(value);
            }
        }
    }
}
