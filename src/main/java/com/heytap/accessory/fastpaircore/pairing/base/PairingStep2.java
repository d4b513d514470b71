package com.heytap.accessory.fastpaircore.pairing.base;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.fsm.FastPairSeekerWorker;
import com.heytap.accessory.fastpaircore.session.TimeoutWatcher;
import com.heytap.accessory.fastpaircore.transport.MessageSender;

/**
 * Authentication, when the device asked for it in its key-based pairing response (3 a PIN, 4 data
 * of its own): the user is asked, the answer goes to the device encrypted (type 0x02 on channel
 * 0x1002), and the device replies with [0] 0 accepted or 1 refused, [1] the tries left. With tries
 * left the user is asked again; with none the step fails with 2022, and without an answer within
 * 60 s with 2021.
 */
public class PairingStep2 extends PairingStep implements TimeoutWatcher.Callback {
    private static final String TAG = "PairingStep2";
    private static final long ANSWER_TIMEOUT_MS = 60000L;
    private final TimeoutWatcher watcher = new TimeoutWatcher(TAG, this);

    public PairingStep2(FastPairSeekerWorker worker, String address, byte[] key) {
        super(worker, address, key);
    }

    @Override
    public void start() {
        ask(PairingStatus.DEVICE_AUTHENTICATION);
    }

    private void ask(PairingStatus status) {
        watcher.start(ANSWER_TIMEOUT_MS, "AUTH");
        worker.device.notifyDialog(status, null, worker.getAuthMode());
    }

    @Override
    public int getChannel() {
        return 0x1002;
    }

    @Override
    public void onAuthData(byte[] data) {
        watcher.start(ANSWER_TIMEOUT_MS, "AUTH");
        worker.tracker.record(1, "1002_02");
        MessageSender.getInstance().send(worker.encrypt(data), MessageSender.PacketHeader.build(address, getChannel(), 0x02));
    }

    @Override
    public void onReceive(byte[] data) {
        if (data == null || data.length < 1) {
            watcher.cancel();
            done(2016);
            return;
        }
        if (data[0] == 0) {
            watcher.cancel();
            done(0);
            return;
        }
        int triesLeft = data.length > 1 ? data[1] & 0xff : 0;
        Logger2.warn(TAG, "authentication refused, tries left: " + triesLeft);
        if (triesLeft > 0) {
            ask(PairingStatus.DEVICE_AUTHENTICATION_FAILED);
        } else {
            watcher.cancel();
            done(2022);
        }
    }

    @Override
    public void onTimeout(String sub, String message) {
        Logger2.warn(TAG, message);
        done(2021);
    }
}
