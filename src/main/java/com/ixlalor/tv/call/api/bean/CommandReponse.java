package com.ixlalor.tv.call.api.bean;

/**
 * The data of a command's Result: a message from the TV.
 */
public class CommandReponse {
    private String message;

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CommandReponse{message='" + message + "'}";
    }
}
