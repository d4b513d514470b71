/*
 * Lazily fills the shared static Marker slot with an EmptyMarkerImpl on first call; ensureInstance
 * always returns true.
 */
package com.heytap.accessory.fastpaircore.instance;

/**
 * 持有一个对象
 */
public final class InstanceHolder {

    public static Marker instance;

    /**
     * 创建一个空类
     */
    public static boolean ensureInstance() {
        if (instance == null) {
            instance = new EmptyMarkerImpl();
        }
        return true;
    }
}
