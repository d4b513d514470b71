/*
 * Runs a queue of BleScanTasks one after another and sends their results to a DeviceEventListener
 * (params). enqueueScans replaces the queue with up to four tasks from a ScanRequest, in the order
 * low latency, balanced, low power, opportunistic. start calls the listener's onFinish and posts
 * message 17 after 100 ms. Each message 17 polls the next task and starts it with a
 * ScanResultListener. That listener posts 17 again when the task times out, and forwards each
 * result as message 18, which goes to onUpdate. An empty queue triggers onDisconnected. stop calls
 * onConnected and then drops the listener.
 */
package com.heytap.accessory.fastpaircore.info;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.heytap.accessory.fastpaircore.info.BleScanTask.BleScanTaskBuilder;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.callback.DeviceEventListener;
import com.heytap.accessory.fastpaircore.callback.PairCallback;
import com.heytap.accessory.fastpaircore.scan.ScanRequest;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class BleScanTaskWorker extends ScanTaskWorker implements Handler.Callback {
    private static final String TAG = BleScanTaskWorker.class.getSimpleName();

    /**
     * Filled only by enqueueScans and drained by message 17.
     */
    private final Queue<ScanTask> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * Not final, because ScanResultListener.onInfo replaces it.
     */
    private Handler handler;
    /**
     * Null before the first message 17, after the queue runs dry, and after stop.
     */
    private ScanTask currentTask;

    public BleScanTaskWorker(DeviceEventListener params) {
        super(params);
        Logger2.info(TAG, "BleScanTaskWorker: looper " + Thread.currentThread().getName());
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public final void start() {
        if (this.params != null) {
            this.params.onFinish();
        }

        // The flag is false if the handler could not queue the message.
        boolean flag = this.handler.sendEmptyMessageDelayed(17, 100L);
        Logger2.debug(TAG, "start ble scan task message:" + flag);
    }

    public final void enqueueScans(ScanRequest request) {
        // Clearing first means a new request replaces any tasks still waiting, rather than adding
        // to them.
        this.pendingTasks.clear();
        int lowLatency = request.getLowLatency();
        int balance = request.getBalance();
        int lowPower = request.getLowPower();
        int opportunistic = request.getOpportunistic();
        List<ScanFilter> filters = request.getFilters();
        // The scan modes are the ScanSettings constants: 2 is low latency, 1 balanced, 0 low power
        // and -1 opportunistic. Phy 1 is LE 1M. The first two modes are queued only for a positive
        // duration.
        if (lowLatency > 0) {
            this.pendingTasks.add((new BleScanTaskBuilder()).setDuration(lowLatency).setSettings((new ScanSettings.Builder()).setScanMode(2).setPhy(1).build()).setFilters(filters).build());
        }

        if (balance > 0) {
            this.pendingTasks.add((new BleScanTaskBuilder()).setDuration(balance).setSettings((new ScanSettings.Builder()).setScanMode(1).setPhy(1).build()).setFilters(filters).build());
        }

        // -1 is accepted here and gives a task with no timeout, so it never calls onStart and no
        // later task starts. Example: lowLatency 3000, balance 0, lowPower -1 queues a 3 s
        // low-latency scan followed by an endless low-power scan.
        if (lowPower > 0 || lowPower == -1) {
            this.pendingTasks.add((new BleScanTaskBuilder()).setDuration(lowPower).setSettings((new ScanSettings.Builder()).setScanMode(0).setPhy(1).build()).setFilters(filters).build());
        }

        if (opportunistic > 0 || opportunistic == -1) {
            this.pendingTasks.add((new BleScanTaskBuilder()).setDuration(opportunistic).setSettings((new ScanSettings.Builder()).setScanMode(-1).setPhy(1).build()).setFilters(filters).build());
        }

    }

    /**
     * The current task is stopped first so its timeout is cancelled. With params then null, a
     * message 17 that is already posted finds an empty queue and reports nothing, and later
     * results are only logged.
     */
    public final void stop() {
        if (this.currentTask != null) {
            this.currentTask.stop();
            this.currentTask = null;
        }

        this.pendingTasks.clear();
        if (this.params != null) {
            this.params.onConnected();
        }

        this.params = null;
    }

    public boolean handleMessage(Message message) {
        BleSearchResult searchResult;
        switch (message.what) {
            // start the next queued scan task
            case 17:
                Logger2.debug(TAG, "scheduleNewSearchTask...");
                // poll returns null once the queue is empty.
                this.currentTask = this.pendingTasks.poll();
                if (this.currentTask == null) {
                    Logger2.debug(TAG, "BleScanTaskWorker: search task list empty ");
                    this.currentTask = null;
                    if (this.params != null) {
                        // Tells the listener that every queued scan has finished.
                        this.params.onDisconnected();
                    }
                } else {
                    // The cast holds because enqueueScans is the only code that adds tasks, and it
                    // builds only BleScanTasks.
                    this.currentTask.start(new BleScanTaskWorker.ScanResultListener((BleScanTask) this.currentTask));
                }
                break;
            // deliver a scan result to the listener
            case 18:
                searchResult = (BleSearchResult) message.obj;
                if (this.params != null) {
                    this.params.onUpdate(searchResult);
                } else {
                    // Results that arrive after stop are logged with the name masked.
                    Logger2.debug(TAG, "SCAN_NO_CALLBACK " + (searchResult != null ? LogMasker.maskString(searchResult.getName()) : ""));
                }
        }

        return true;
    }

    /**
     * Links one BleScanTask to the worker. The task is kept so its scan mode can be logged.
     */
    final class ScanResultListener implements PairCallback {
        BleScanTask task;

        ScanResultListener(BleScanTask task) {
            this.task = task;
        }

        public final void onStart() {
            Logger2.info(BleScanTaskWorker.TAG, String.format("ScanMode(%s) onStopped", this.task.params.settings.getScanMode()));
            // Waits 100 ms before the next queued task starts.
            BleScanTaskWorker.this.handler.sendEmptyMessageDelayed(17, 100L);
        }

        public final void onInfo(BleSearchResult result) {
            Message msg = Message.obtain(BleScanTaskWorker.this.handler);
            msg.what = 18;
            msg.obj = result;
            Looper looper = Looper.myLooper();
            // With no looper on the calling thread, the result is dropped.
            if (looper == null) {
                Logger2.error(BleScanTaskWorker.TAG, "Looper.myLooper() is null");
                return;
            }
            // Replaces the worker's handler with one on the calling thread's looper. This message,
            // and any later message 17, go through it, and the worker still handles them.
            handler = new Handler(looper, BleScanTaskWorker.this);
            (BleScanTaskWorker.this.handler).sendMessageDelayed(msg, 100L);
        }
    }
}
