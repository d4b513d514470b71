package com.heytap.accessory.fastpaircore.pairing.session;

import com.heytap.accessory.fastpaircore.seeker.fsm.FastPairSeekerWorker;

/**
 * A step of the pairing that connects a link (Wi-Fi P2P) over the worker's GATT session: send
 * starts it, onReceive gets the decrypted messages of its channel, and finish reports the result
 * (2001 connected) to the worker. deviceId is the BLE address the messages go to.
 */
public abstract class SessionStep {
    public interface Callback2 {
        void onStepFinished(SessionStep step, int errno);
    }

    protected final FastPairSeekerWorker session;
    protected final String deviceId;
    private final Callback2 callback;

    protected SessionStep(FastPairSeekerWorker session, Callback2 callback) {
        this.session = session;
        this.deviceId = session.deviceAddress;
        this.callback = callback;
    }

    public abstract void send();

    public abstract void onReceive(byte[] data);

    public void finish(int errno) {
        callback.onStepFinished(this, errno);
    }

    /**
     * The peer's address on the connected link.
     */
    public abstract String getLabel();

    /**
     * The peer's IP address on the connected link, if it is known.
     */
    public abstract String getDetail();

    /**
     * The link this step connects, as a pair type bit (0x2000 Wi-Fi P2P).
     */
    public abstract int getTimeout();

    public String description() {
        return getClass().getSimpleName();
    }
}
