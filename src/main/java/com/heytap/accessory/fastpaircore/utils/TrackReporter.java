package com.heytap.accessory.fastpaircore.utils;

import com.heytap.accessory.fastpaircore.log.Logger2;

/**
 * Timing marks of a pairing, written to the log: a GATT connect attempt, and the costs of a
 * finished pairing (ms).
 */
public final class TrackReporter {
    private static final String TAG = "TrackReporter";

    private TrackReporter() {
    }

    public static void report() {
        Logger2.debug(TAG, "gatt connect at " + System.currentTimeMillis());
    }

    public static void report(long startTime, long gattCost, long pairCost, String worker) {
        Logger2.info(TAG, worker + ", total: " + (System.currentTimeMillis() - startTime) + ", gatt: " + gattCost + ", pair: " + pairCost);
    }
}
