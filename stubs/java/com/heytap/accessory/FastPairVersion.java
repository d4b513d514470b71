package com.heytap.accessory;

/**
 * Stand-in for the accessory SDK's version: the version code the SDK reports to the core.
 */
public final class FastPairVersion {
    private FastPairVersion() {
    }

    public static int getVersionCode() {
        return 30003;
    }
}
