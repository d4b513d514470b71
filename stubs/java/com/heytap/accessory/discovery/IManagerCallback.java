package com.heytap.accessory.discovery;

/**
 * Stand-in for the accessory SDK's listener: a manager is connected to the core (onInited) or has
 * lost it (onReleased).
 */
public interface IManagerCallback {
    void onInited();

    void onReleased();
}
