package com.heytap.accessory.fastpaircore.wifip2p;

/**
 * Something whose Wi-Fi P2P work moves through GroupState steps. An active holder logs every
 * step, even a repeated one.
 */
public interface P2pStateHolder {
    GroupState getState();

    void setState(GroupState state);

    String description();

    boolean isActive();
}
