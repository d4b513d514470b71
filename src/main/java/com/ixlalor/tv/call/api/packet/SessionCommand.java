/*
 * Type-125 packets carrying a start (140) or stop (139) code followed by the process-wide random
 * token, an 8-byte body.
 */
package com.ixlalor.tv.call.api.packet;

import java.util.List;
import java.util.Random;

public class SessionCommand extends EncodedPacket {

    // random non-zero token shared by all commands of this process
    private static int token;
    static {
        while (token == 0) token = new Random().nextInt();
    }

    private int code;

    public SessionCommand() {
        super(125);

    }

    public static SessionCommand createStart() {
        SessionCommand command = new SessionCommand();
        command.code = 140;

        return command;
    }

    public static SessionCommand createStop() {
        SessionCommand command = new SessionCommand();
        command.code = 139;

        return command;
    }

    @Override
    void writeFields(List<Object> fields) {
        fields.add(code);
        // Every instance writes the same token, so a start and a later stop from this process
        // carry equal values; the static loop retries because nextInt can return zero.
        fields.add(token);
    }

}
