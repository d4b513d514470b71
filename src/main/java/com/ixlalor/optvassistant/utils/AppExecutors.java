/*
 * Holds process-wide executors for background work and for posting to the main thread, created
 * once when getInstance first loads the holder class.
 */
package com.ixlalor.optvassistant.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private Executor singleThreadExecutor;
    private Executor secondSingleThreadExecutor;
    private Executor cachedThreadExecutor;
    private Executor mainThreadExecutor;


    public static AppExecutors getInstance() {
        return SingletonHolder.instance;
    }

    public Executor getSingleThreadExecutor() {

        return singleThreadExecutor;
    }

    public Executor getCachedThreadExecutor() {

        return cachedThreadExecutor;
    }


    private AppExecutors() {
        // Each single-thread executor runs its tasks one at a time in submission order; the cached
        // pool starts threads as needed and reuses idle ones.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        secondSingleThreadExecutor = Executors.newSingleThreadExecutor();
        cachedThreadExecutor = Executors.newCachedThreadPool();
        mainThreadExecutor = new MainThreadExecutor();

    }


    /**
     * Holder idiom: the JVM initialises this class on first access, which gives lazy, thread-safe
     * creation without locks.
     */
    private static final class SingletonHolder {
        private static final AppExecutors instance = new AppExecutors();
    }


    /**
     * 这本质上是一个 Handler，我们在内部使用它向主线程发布任务。
     */
    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Queues the command on the main looper instead of running it inline on the caller's
            // thread.
            handler.post(command);
        }
    }
}
