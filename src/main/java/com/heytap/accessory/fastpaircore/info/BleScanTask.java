/*
 * Runs one Bluetooth LE scan with fixed settings, filters and duration, and passes each result to
 * a PairCallback as a BleSearchResultImpl. start stores the callback and starts the scanner if
 * Bluetooth is on. If the duration is positive, it also posts a delayed message 34 to a
 * main-looper handler. When that message arrives, handleMessage stops the scan and calls the
 * callback's onStart to say this scan is over. stop cancels any pending message and stops the
 * scan. The nested builder fills a BleScanParams that the task keeps by reference.
 */
package com.heytap.accessory.fastpaircore.info;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.heytap.accessory.fastpaircore.bluetooth.BleScanHelper;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.callback.PairCallback;

import java.util.List;

public class BleScanTask extends ScanTask implements Handler.Callback {

    private static final String TAG = BleScanTask.class.getSimpleName();

    /**
     * Also read by BleScanTaskWorker.ScanResultListener, which logs the scan mode from it.
     */
    final BleScanParams params;
    private final Handler handler;
    /**
     * Null until start is called, so results that arrive before then are dropped.
     */
    private PairCallback callback;
    /**
     * The same instance is passed to startScan and to stopScan, so the helper stops exactly this
     * scan.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        public final void onScanResult(int callbackType, ScanResult result) {
            if (result != null && BleScanTask.this.callback != null) {
                BleScanTask.this.callback.onInfo(new BleSearchResultImpl(result));
            }
        }
    };

    /**
     * All setters write into one BleScanParams, and build passes that object itself to the task,
     * so calling a setter after build changes the built task.
     */
    public static final class BleScanTaskBuilder {
        private BleScanTask.BleScanParams params;

        public BleScanTaskBuilder() {
            this.params = new BleScanTask.BleScanParams((byte) 0);
        }

        public final BleScanTaskBuilder setDuration(long duration) {
            if (this.params == null) {
                this.params = new BleScanTask.BleScanParams((byte) 0);
            }

            this.params.durationMillis = duration;
            return this;
        }

        public final BleScanTaskBuilder setSettings(ScanSettings settings) {
            if (this.params == null) {
                this.params = new BleScanTask.BleScanParams((byte) 0);
            }

            this.params.settings = settings;
            return this;
        }

        public final BleScanTaskBuilder setFilters(List<ScanFilter> filters) {
            if (this.params == null) {
                this.params = new BleScanTask.BleScanParams((byte) 0);
            }

            this.params.filters = filters;
            return this;
        }

        public final BleScanTask build() {
            return new BleScanTask(this.params);
        }
    }

    /**
     * The handler uses this task as its callback, so the timeout is handled in handleMessage on
     * the main thread.
     */
    public BleScanTask(BleScanTask.BleScanParams parameters) {
        this.params = parameters;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public final void stop() {
        // A null token removes every pending message, including the timeout, so a stopped task
        // never calls onStart later.
        this.handler.removeCallbacksAndMessages((Object) null);
        BleScanHelper.stopScan(this.scanCallback);
    }

    public final void start(PairCallback callback) {
        this.callback = callback;
        // params.settings must be set before start, because its scan mode is read here.
        Logger2.info(TAG, "start BleScanTask, mode: " + this.params.settings.getScanMode() + ", duration: " + this.params.durationMillis);
        BleScanTask.BleScanParams scanParams = this.params;
        List<ScanFilter> filters = scanParams.filters;
        ScanSettings settings = scanParams.settings;
        ScanCallback scanCallback = this.scanCallback;
        String helperTag = BleScanHelper.TAG;
        Logger2.info(helperTag, "startScan");
        // When Bluetooth is off, no scan starts, but the timer below is still set, so the callback
        // still gets onStart after the duration.
        if (BleScanHelper.isBluetoothOff()) {
            Logger2.warn(helperTag, "startScan: fail, bt is off");
        } else {
            BluetoothLeScanner bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                try {
                    bluetoothLeScanner.startScan(filters, settings, scanCallback);
                } catch (IllegalStateException ex) {
                    // The exception is only logged, and the code goes on to set the timer.
                    Logger2.warn("CORE", "startScan, but BT Adapter is not turned ON");
                }
            } else {
                Logger2.warn("CORE", "getBluetoothLeScanner return null");
            }
        }

        // Example: a duration of 5000 posts message 34 after 5 s. A duration of 0 or -1 posts
        // nothing, and the scan runs until stop.
        long duration = this.params.durationMillis;
        if (duration > 0L) {
            // stop this scan once its duration has elapsed
            this.handler.sendEmptyMessageDelayed(34, duration);
        }

    }

    /**
     * Only message 34 is acted on. Returning true for every message stops the handler from
     * processing it any further.
     */
    public boolean handleMessage(Message message) {
        if (message.what == 34) {
                BleScanHelper.stopScan(this.scanCallback);
            // BleScanTaskWorker relies on this call to schedule its next queued task.
            this.callback.onStart();
        }

        return true;
    }

    /**
     * A mutable holder. durationMillis defaults to 0, which means no timeout.
     */
    static final class BleScanParams {
        public ScanSettings settings;
        public List<ScanFilter> filters;
        public long durationMillis;

        private BleScanParams() {
        }

        /**
         * The byte argument is ignored; it only gives the builder a constructor it can call.
         */
        BleScanParams(byte ignored) {
            this();
        }
    }
}
