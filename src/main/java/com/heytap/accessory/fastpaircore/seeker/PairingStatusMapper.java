/*
 * Maps each PairingStatus to an integer code, grouping several statuses under one code: discovery
 * gives 1, connect and pairing stages 2, authentication results 5, and reconnect, limit, timeout
 * and final connect outcomes 4.
 */
package com.heytap.accessory.fastpaircore.seeker;

public class PairingStatusMapper {
    public static int toCode(PairingStatus status) {
        switch (status) {
            case DEVICE_DISCOVERY:
                return 1;
            case CONNECT_CONFIRM:
            case DEVICE_PAIR_PROCESS:
            case DEVICE_AUTHENTICATION_PROCESS:
                return 2;
            case DEVICE_AUTHENTICATION:
            case DEVICE_AUTHENTICATION_FAILED:
                return 5;
            case DEVICE_RECONNECT_SUCCESS:
            case DEVICE_RECONNECT_FAILED:
            case DEVICE_AUTHENTICATION_LIMIT:
            case DEVICE_AUTHENTICATION_TIME_OUT:
            case DEVICE_PAIR_CONNECTED_SUCCESS:
            case DEVICE_PAIR_CONNECTED_FAILED:
                return 4;
            // Any status not listed falls back to 0.
            default:
                return 0;
        }
    }
}
