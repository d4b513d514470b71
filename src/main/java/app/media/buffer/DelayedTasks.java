/*
 * Runs a callback once after a delay on a Timer created for that call alone, and cancels that
 * Timer once the callback finishes.
 */
package app.media.buffer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DelayedTasks {
    static ConcurrentHashMap<String, Timer> timers = new ConcurrentHashMap<>();

    public static void schedule(long aDelayMS, final Callback2 aCallback) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    aCallback.execute();
                } finally {
                    // Cancelling in finally ends the timer's thread even when execute throws.
                    timer.cancel();
                }
            }
        }, aDelayMS);
    }

    public interface Callback2 {
        void execute();
    }

}
