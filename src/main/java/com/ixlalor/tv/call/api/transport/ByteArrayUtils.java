package com.ixlalor.tv.call.api.transport;

import java.util.Arrays;

public class ByteArrayUtils {

    /**
     * The bytes from index from (inclusive) to index to (exclusive), as a new array.
     */
    public static byte[] copyRange(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }
}
