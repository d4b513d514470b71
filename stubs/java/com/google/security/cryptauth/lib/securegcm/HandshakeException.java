/*
 * Stand-in for the UKEY2 library's HandshakeException (not served by any registry): raised when the
 * handshake is asked for something its state does not allow or the platform's crypto fails.
 */
package com.google.security.cryptauth.lib.securegcm;

public class HandshakeException extends Exception {

    public HandshakeException(String message) {
        super(message);
    }

    public HandshakeException(Exception cause) {
        super(cause);
    }
}
