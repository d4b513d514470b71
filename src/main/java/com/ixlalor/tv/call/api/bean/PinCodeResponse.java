/*
 * Holds a code string, a message and an integer pin code, all read and written through accessors.
 * pinCode stays 0 when never set.
 */
package com.ixlalor.tv.call.api.bean;

public class PinCodeResponse {

    private String code;
    private String message;
    private int     pinCode;//配对码

    @Override
    public String toString() {
        // Only pinCode is printed, so code and message are left out of the output.
        return "PinCodeResponse{" + "pinCode='" + pinCode + '\'' + '}';
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getPinCode() {
        return pinCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPinCode(int pinCode) {
        this.pinCode = pinCode;
    }
}
