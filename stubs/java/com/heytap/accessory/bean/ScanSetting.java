package com.heytap.accessory.bean;

/**
 * Stand-in for the accessory SDK's bean: one scan request, the scan type and how long (ms) the
 * scan runs in each of the three BLE modes, one after the other.
 */
public class ScanSetting {
    private final int scanType;
    private final int lowLatencyDuration;
    private final int balancedDuration;
    private final int lowPowerDuration;
    private final boolean handleByService;
    private final boolean forcedDiscovery;

    private ScanSetting(Builder builder) {
        scanType = builder.scanType;
        lowLatencyDuration = builder.lowLatencyDuration;
        balancedDuration = builder.balancedDuration;
        lowPowerDuration = builder.lowPowerDuration;
        handleByService = builder.handleByService;
        forcedDiscovery = builder.forcedDiscovery;
    }

    public int getScanType() {
        return scanType;
    }

    public int getLowLatencyDuration() {
        return lowLatencyDuration;
    }

    public int getBalancedDuration() {
        return balancedDuration;
    }

    public int getLowPowerDuration() {
        return lowPowerDuration;
    }

    public boolean isHandleByService() {
        return handleByService;
    }

    public boolean isForcedDiscovery() {
        return forcedDiscovery;
    }

    public static class Builder {
        private int scanType;
        private int lowLatencyDuration;
        private int balancedDuration;
        private int lowPowerDuration;
        private boolean handleByService;
        private boolean forcedDiscovery;

        public Builder setScanType(int scanType) {
            this.scanType = scanType;
            return this;
        }

        public Builder setLowLatencyDuration(int ms) {
            lowLatencyDuration = ms;
            return this;
        }

        public Builder setBalancedDuration(int ms) {
            balancedDuration = ms;
            return this;
        }

        public Builder setLowPowerDuration(int ms) {
            lowPowerDuration = ms;
            return this;
        }

        public Builder setHandleByService(boolean handleByService) {
            this.handleByService = handleByService;
            return this;
        }

        public Builder setForcedDiscovery(boolean forcedDiscovery) {
            this.forcedDiscovery = forcedDiscovery;
            return this;
        }

        public ScanSetting build() {
            return new ScanSetting(this);
        }
    }
}
