package com.heytap.accessory;

import android.content.Context;

/**
 * Stand-in for the accessory SDK's initializer: the app names itself as the host of the
 * framework, or hands the framework to the separate accessory framework app (useOAFApp).
 */
public final class Initializer {
    private static volatile boolean useOafApp;

    private Initializer() {
    }

    public static void initFramework(Context context, boolean useOafApp) {
        Initializer.useOafApp = useOafApp;
    }

    public static boolean useOAFApp() {
        return useOafApp;
    }
}
