package com.ixlalor.alita.sdk.util;

import java.util.Base64;

/**
 * Base64 of keys and signatures. Decoding skips line breaks and other characters outside the
 * alphabet, so PEM-style wrapped keys are read too.
 */
public class Base64Util {
    public static byte[] encodeBase64(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decodeBase64(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
