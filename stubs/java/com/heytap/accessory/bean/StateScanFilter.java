package com.heytap.accessory.bean;

import com.heytap.accessory.discovery.IScanFilter;

/**
 * Stand-in for the accessory SDK's filter: pair state 0 asks for devices not yet paired over the
 * link they advertise.
 */
public class StateScanFilter implements IScanFilter {
    private final int pairState;

    public StateScanFilter(int pairState) {
        this.pairState = pairState;
    }

    public int getPairState() {
        return pairState;
    }
}
