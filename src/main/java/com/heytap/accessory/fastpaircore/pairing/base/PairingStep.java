package com.heytap.accessory.fastpaircore.pairing.base;

import com.heytap.accessory.fastpaircore.seeker.fsm.FastPairSeekerWorker;

/**
 * A step of the pairing run over the worker's GATT session after the key-based pairing: start
 * sends its first message; the worker passes on the decrypted messages of the step's channel and
 * the user's answers; done reports 0 (success) or an error code back to the worker.
 */
public abstract class PairingStep {
    protected final FastPairSeekerWorker worker;
    protected final String address;
    protected final byte[] key;

    protected PairingStep(FastPairSeekerWorker worker, String address, byte[] key) {
        this.worker = worker;
        this.address = address;
        this.key = key;
    }

    public abstract void start();

    /**
     * The channel this step listens on.
     */
    public abstract int getChannel();

    public abstract void onReceive(byte[] data);

    public void onAuthData(byte[] data) {
    }

    protected final void done(int error) {
        worker.onStepDone(this, error);
    }
}
