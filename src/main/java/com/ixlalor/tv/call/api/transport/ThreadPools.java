package com.ixlalor.tv.call.api.transport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: a cached pool for work that may run side by side, and one thread for
 * work that must run in order.
 */
public class ThreadPools {

    private static final ExecutorService cached = Executors.newCachedThreadPool();
    private static final ExecutorService single = Executors.newSingleThreadExecutor();

    public static void executeCached(Runnable runnable) {
        cached.execute(runnable);
    }

    public static void executeSingle(Runnable runnable) {
        single.execute(runnable);
    }
}
