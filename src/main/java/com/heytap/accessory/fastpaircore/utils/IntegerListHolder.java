package com.heytap.accessory.fastpaircore.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE manufacturer ids the seeker listens to when a host configures its own; while none are
 * configured, the scan and the parser use the two default ids.
 */
public final class IntegerListHolder {
    private static final List<Integer> VALUES = new ArrayList<>();

    private IntegerListHolder() {
    }

    public static synchronized boolean hasValues() {
        return !VALUES.isEmpty();
    }

    public static synchronized List<Integer> getValues() {
        return new ArrayList<>(VALUES);
    }
}
