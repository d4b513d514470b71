package com.ixlalor.accountbase.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the results of OPHttpClient's requests on the main thread.
 */
public class OPHttpPlatform {
    private static final OPHttpPlatform PLATFORM = new OPHttpPlatform();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static OPHttpPlatform get() {
        return PLATFORM;
    }

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
