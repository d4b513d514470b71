package com.heytap.accessory.fastpaircore.utils;

import com.heytap.accessory.fastpaircore.log.Logger2;

/**
 * Measures how long a piece of work took and writes it to the log.
 */
public final class PerfUtil {
    private PerfUtil() {
    }

    public static long start() {
        return System.currentTimeMillis();
    }

    public static void end(long start, String what) {
        Logger2.info("PerfUtil", what + " cost " + (System.currentTimeMillis() - start) + "ms");
    }
}
