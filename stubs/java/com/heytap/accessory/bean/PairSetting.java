package com.heytap.accessory.bean;

/**
 * Stand-in for the accessory SDK's bean: how the app wants a pairing made, the group owner intent
 * it asks for in the P2P negotiation and the port.
 */
public class PairSetting {
    private final byte goIntent;
    private final int port;

    private PairSetting(Builder builder) {
        goIntent = builder.goIntent;
        port = builder.port;
    }

    public byte getGoIntent() {
        return goIntent;
    }

    public int getPort() {
        return port;
    }

    public static class Builder {
        private byte goIntent;
        private int port;

        public Builder setGoIntent(byte goIntent) {
            this.goIntent = goIntent;
            return this;
        }

        public PairSetting build() {
            return new PairSetting(this);
        }
    }
}
