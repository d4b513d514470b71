/*
 * Once started, sends a placeholder device result to the listener at a fixed delay on a single
 * background thread. start replaces any running executor, so calling it twice leaves only one
 * schedule. stop shuts the executor down and waits for it to finish. Scan requests are ignored by
 * this worker.
 */
package com.heytap.accessory.fastpaircore.task;

import com.heytap.accessory.fastpaircore.info.ScanTaskWorker;
import com.heytap.accessory.fastpaircore.callback.DeviceEventListener;
import com.heytap.accessory.fastpaircore.scan.ScanRequest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 延时间隔runnable，唯一工作是启动后将来自定义runnable任务发送一个固定delay的消息
 *
 */

public final class PeriodicTaskRunner extends ScanTaskWorker {

    /**
     * A new executor is created by each start, and it stays null until the first start, which is
     * why stop checks for null.
     */
    private ScheduledExecutorService executor;

    public PeriodicTaskRunner(DeviceEventListener params) {
        super(params);
    }

    private void tick() {
        // null消息
       this.params.onUpdate(new NullDeviceProfile());
    }

    @Override
    public final void start() {
        // Shuts the previous schedule down first, so two tick loops never run at once.
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdownNow();
        }
        this.executor =  Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 200 ms, and each later one comes 100 ms after the previous
        // tick finishes; the listener is called on the executor thread, not on the caller's
        // thread.
        executor.scheduleWithFixedDelay(() -> PeriodicTaskRunner.this.tick(), 200, 100, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void enqueueScans(ScanRequest scanRequests) {}

    @Override
    public final void stop() {
        if (this.executor == null) {
            return;
        }
        try {
            this.executor.shutdownNow();
            // Waits up to 60 seconds, interrupts again, and waits once more; if the thread is
            // interrupted while waiting, the interrupt flag is restored and the wait ends.
            if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                this.executor.shutdownNow();
                if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                    throw new Exception("OMG, ThreadPool");
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
