/*
 * Collects Bluetooth LE scan filters and per-mode scan counts into a ScanRequest through a fluent
 * builder. Callers chain the setters and addFilters or addDefaultFilters, then call build, which
 * passes the builder's values to the private constructor, and that constructor logs them. Counts
 * are clamped to zero or above, except low power, which also accepts -1.
 */
package com.heytap.accessory.fastpaircore.scan;

import android.bluetooth.le.ScanFilter;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.BluetoothUuids;
import com.heytap.accessory.fastpaircore.utils.IntegerListHolder;

import java.util.ArrayList;
import java.util.List;

public class ScanRequest {
    private static final String TAG = "ScanRequest";
    private final int balance;
    private final List<ScanFilter> filters;
    private final int lowLatency;
    private final int lowPower;
    private final int opportunistic;
    private final int scanType;

    /**
     * All counts start at 0, and scanType and opportunistic stay 0 because no setter here changes
     * them.
     */
    public static class ScanRequestBuilder {
        private final List<ScanFilter> filters = new ArrayList<>();
        private int lowLatency = 0;
        private int balance = 0;
        private int lowPower = 0;
        private int opportunistic = 0;
        private int scanType = 0;

        public ScanRequest build() {
            // The request keeps this builder's list itself rather than a copy, so filters added
            // through the same builder after build also appear in the built request.
            return new ScanRequest(this.filters, this.scanType, this.lowLatency, this.balance, this.lowPower, this.opportunistic);
        }

        public ScanRequestBuilder setLowLatency(int lowLatency) {
            // Negative values clamp to 0, so -3 becomes 0 while 5 stays 5.
            this.lowLatency = Math.max(lowLatency, 0);
            return this;
        }

        public ScanRequestBuilder setBalance(int balance) {
            this.balance = Math.max(balance, 0);
            return this;
        }

        public ScanRequestBuilder setLowPower(int lowPower) {
            // Only -1 is kept below zero, as a marker logged as infinite low power; any other
            // negative clamps to 0, so -2 becomes 0.
            if (lowPower == -1) {
                Logger2.e(TAG, "infinite low power scan");
                this.lowPower = -1;
                return this;
            }
            this.lowPower = Math.max(lowPower, 0);
            return this;
        }

        public ScanRequestBuilder addFilters(List<ScanFilter> filters) {
            // Appends, so repeated calls accumulate, and a null list makes addAll throw
            // NullPointerException.
            this.filters.addAll(filters);
            return this;
        }

        private void addManufacturerFilter(int manufacturerId) {
            // Each filter matches advertisements from manufacturerId whose data starts with
            // this one byte.
            this.filters.add(new ScanFilter.Builder().setManufacturerData(manufacturerId, new byte[]{-81}).build());
        }

        // Manufacturer filters from the configured ids (or the two built-in ones), plus a service data filter.
        public ScanRequestBuilder addDefaultFilters() {
            // Configured ids replace the two built-in ones rather than adding to them; with none
            // configured, the list gains three entries: two manufacturer filters and the service
            // data filter.
            if (IntegerListHolder.hasValues()) {
                IntegerListHolder.getValues().forEach(value -> addManufacturerFilter(value));
            } else {
                addManufacturerFilter(1946);
                addManufacturerFilter(1839);
            }
            // Added in both branches, and each call appends again, so calling this twice
            // duplicates every default filter.
            this.filters.add(new ScanFilter.Builder().setServiceData(BluetoothUuids.PARCEL_SERVICE_AFAF, BluetoothUuids.PAYLOAD_PREFIX).build());
            return this;
        }
    }

    static String getTag() {
        return TAG;
    }

    public int getBalance() {
        return this.balance;
    }

    public int getLowLatency() {
        return this.lowLatency;
    }

    public int getLowPower() {
        return this.lowPower;
    }

    public int getOpportunistic() {
        return this.opportunistic;
    }

    public int getScanType() {
        return this.scanType;
    }

    public List<ScanFilter> getFilters() {
        return this.filters;
    }

    private ScanRequest(List<ScanFilter> filters, int scanType, int lowLatency, int balance, int lowPower, int opportunistic) {
        this.filters = filters;
        this.scanType = scanType;
        this.lowLatency = lowLatency;
        this.balance = balance;
        this.lowPower = lowPower;
        this.opportunistic = opportunistic;
        Logger2.e(TAG, "create scan request, scanType: " + scanType + ", low_latency: " + this.lowLatency + ", balance: " + this.balance + ", low_power: " + this.lowPower + ", opportunistic: " + this.opportunistic);
    }
}
