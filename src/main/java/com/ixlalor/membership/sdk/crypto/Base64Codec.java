package com.ixlalor.membership.sdk.crypto;

import java.util.Base64;

/**
 * Base64 of the signing key and the signatures; decoding skips line breaks and other characters
 * outside the alphabet.
 */
public final class Base64Codec {
    public static byte[] encodeBase64(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decodeBase64(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
