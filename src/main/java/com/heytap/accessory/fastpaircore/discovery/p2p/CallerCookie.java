/*
 * Records one registered caller's uid and pid, and the device id it has joined, if any.
 */
package com.heytap.accessory.fastpaircore.discovery.p2p;

public final class CallerCookie {
    int pid;
    private int uid;

    boolean joined;
    String deviceId;

    public CallerCookie(int uid, int pid) {
        this.uid = uid;
        this.pid = pid;
        this.joined = false;
    }
}
