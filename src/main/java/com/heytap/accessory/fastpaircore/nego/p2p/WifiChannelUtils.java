/*
 * Checks frequency values. The 5 GHz range is 4901..5899 in steps of 5, so 5180 passes and 5182
 * fails. The 2.4 GHz range is 2401..2499 with a distance from 2412 divisible by 5, so 2437 passes
 * and 2484 fails.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

public class WifiChannelUtils {
    public static boolean is5GhzChannel(int freq) {
        return freq > 4900 && freq < 5900 && freq % 5 == 0;
    }

    public static boolean is2GhzChannel(int freq) {
        // Java's % keeps the sign of the left operand, so values below 2412 pass too: 2407 gives
        // -5 % 5 = 0.
        return freq > 2400 && freq < 2500 && (freq - 2412) % 5 == 0;
    }

    public static boolean isValidChannel(int freq) {
        return is5GhzChannel(freq) || is2GhzChannel(freq);
    }
}
