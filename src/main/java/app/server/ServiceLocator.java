/*
 * Holds a platform service and a cached thread pool in static fields. Both are null until init
 * runs, and each call to init replaces them.
 */
package app.server;

import core.util.DefaultPlatformService;
import core.util.PlatformService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceLocator {

    public static PlatformService platform;
    public static ExecutorService executor;

    public static PlatformService getPlatform() {
        return platform;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void init() {
        platform = new DefaultPlatformService();
        executor = Executors.newCachedThreadPool();
    }


}
