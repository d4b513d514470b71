/*
 * Immutable advertising options (timeout, mode and connectivity flag), made through a nested
 * builder that checks the range of each value as it is set. Any value not set keeps the builder's
 * default.
 */
package com.heytap.accessory.fastpaircore.sdk.provider.advertise;

public class AdvertiseSettings2 {
    private long timeout;
    private int mode;
    private int connectivityFlag;

    private AdvertiseSettings2(long timeout, int mode, int connectivityFlag) {
        this.timeout = timeout;
        this.mode = mode;
        this.connectivityFlag = connectivityFlag;
    }

    public int getMode() {
        return mode;
    }

    public int getConnectivityFlag() {
        return connectivityFlag;
    }

    public long getTimeout() {
        return timeout;
    }

    public static class AdvertiseSettingsBuilder {
        /**
         * Defaults are timeout -1, mode 0 and connectivity flag 4. build copies whatever values
         * are current at that moment.
         */
        private long timeout = -1L;
        private int mode = 0;
        private int connectivityFlag = 4;

        public AdvertiseSettings2 build() {
            return new AdvertiseSettings2(timeout, mode, connectivityFlag);
        }

        public AdvertiseSettingsBuilder setMode(int m) {
            if (m < 0 || m > 2) {
                throw new IllegalArgumentException("invalid mode, must be 0-2");
            }
            mode = m;
            return this;
        }

        public AdvertiseSettingsBuilder setConnectivityFlag(int flag) {
            // The accepted range is exactly one unsigned byte, 0 to 255.
            if (flag < 0 || flag > 255) {
                throw new IllegalArgumentException("invalid connectivityFlag, must be 0-255");
            }
            connectivityFlag = flag;
            return this;
        }

        /**
         * Any value is accepted, including negatives; unlike mode and connectivityFlag, this
         * setter has no range check.
         */
        public AdvertiseSettingsBuilder setTimeout(long to) {
            timeout = to;
            return this;
        }
    }
}
