package com.heytap.accessory.fastpaircore.session;

import android.os.Handler;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.HandlerThreadPool;

/**
 * One timeout at a time for its owner: start arms it (replacing one already armed), cancel
 * disarms it, and when it runs out the callback hears which step (sub) took too long. Runs on the
 * core's "sc_daemon" thread.
 */
public final class TimeoutWatcher {
    public interface Callback {
        void onTimeout(String sub, String message);
    }

    private final String owner;
    private final Callback callback;
    private final Handler handler = new Handler(HandlerThreadPool.getInstance().getLooper("sc_daemon"));

    public TimeoutWatcher(String owner, Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void start(long timeoutMs, String sub) {
        handler.removeCallbacksAndMessages(null);
        Logger2.debug("TimeoutWatcher", owner + " arm " + sub + " for " + timeoutMs + "ms");
        handler.postDelayed(() -> callback.onTimeout(sub, owner + " " + sub + " timed out after " + timeoutMs + "ms"), timeoutMs);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
