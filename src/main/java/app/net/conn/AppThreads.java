/*
 * Holds a process-wide buffer pool and a cached thread pool; both getters return null until init()
 * runs, and each init() call replaces both.
 */
package app.net.conn;

import app.media.buffer.BufferPool;
import app.media.buffer.HeapBufferPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppThreads {

    private static BufferPool logger;
    private static ExecutorService executor;

    public static BufferPool getLogger() {
        return logger;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void init() {
        logger = new HeapBufferPool();
        executor = Executors.newCachedThreadPool();
    }
}
