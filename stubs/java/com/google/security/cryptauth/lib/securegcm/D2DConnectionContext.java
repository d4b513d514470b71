/*
 * Stand-in for the UKEY2 library's D2DConnectionContext (not served by any registry): holds the two
 * directional keys that a finished Ukey2Handshake derives. Only the members this app calls.
 */
package com.google.security.cryptauth.lib.securegcm;

import javax.crypto.SecretKey;

public class D2DConnectionContext {

    private final SecretKey encodeKey;
    private final SecretKey decodeKey;

    D2DConnectionContext(SecretKey encodeKey, SecretKey decodeKey) {
        this.encodeKey = encodeKey;
        this.decodeKey = decodeKey;
    }

    /**
     * The key for what this side sends; the peer decodes with it.
     */
    public SecretKey getEncodeKey() {
        return encodeKey;
    }

    public SecretKey getDecodeKey() {
        return decodeKey;
    }
}
