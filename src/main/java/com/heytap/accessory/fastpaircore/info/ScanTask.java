/*
 * Contract for one scan: start begins it and reports through the callback, and stop ends it.
 */
package com.heytap.accessory.fastpaircore.info;

import com.heytap.accessory.fastpaircore.callback.PairCallback;

public abstract class ScanTask {
    public abstract void stop();

    public abstract void start(PairCallback callback);
}
