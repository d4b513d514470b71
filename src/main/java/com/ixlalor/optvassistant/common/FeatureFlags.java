/*
 * Process-wide static map of named boolean flags; it stays null until setFlags runs.
 */
package com.ixlalor.optvassistant.common;

import java.util.Map;

public final class FeatureFlags {

    /**
     * Public as well as settable, so code can replace the map directly without calling setFlags.
     */
    public static Map<String, Boolean> flags;

    public static Map<String, Boolean> getFlags() {
        return flags;
    }

    public static void setFlags(Map<String, Boolean> flags) {
        FeatureFlags.flags = flags;
    }
}
