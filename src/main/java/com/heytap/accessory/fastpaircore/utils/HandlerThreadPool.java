package com.heytap.accessory.fastpaircore.utils;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Named background threads shared by the core: every caller asking for the same name gets the
 * looper of the same thread, started on the first request.
 */
public final class HandlerThreadPool {
    private static final HandlerThreadPool INSTANCE = new HandlerThreadPool();
    private final Map<String, HandlerThread> threads = new HashMap<>();

    private HandlerThreadPool() {
    }

    public static HandlerThreadPool getInstance() {
        return INSTANCE;
    }

    public synchronized Looper getLooper(String name) {
        HandlerThread thread = threads.get(name);
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(name);
            thread.start();
            threads.put(name, thread);
        }
        return thread.getLooper();
    }
}
