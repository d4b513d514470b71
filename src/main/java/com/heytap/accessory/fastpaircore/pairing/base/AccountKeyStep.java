package com.heytap.accessory.fastpaircore.pairing.base;

import com.heytap.accessory.fastpaircore.account.AccountInfo;
import com.heytap.accessory.fastpaircore.account.AccountInfoList;
import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.device.DeviceRole;
import com.heytap.accessory.fastpaircore.seeker.fsm.FastPairSeekerWorker;
import com.heytap.accessory.fastpaircore.transport.MessageSender;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.security.SecureRandom;

/**
 * Gives the device a new account key (16 bytes, the first 0x04), encrypted, as type 0x04 on
 * channel 0x1003. When the device confirms it ([0] 0) the key is kept with the device's model id,
 * remote id and common key, so the device is known again by its account key advertisements;
 * any other reply fails the step with 2016.
 */
public class AccountKeyStep extends PairingStep {
    private final byte[] commonKey;
    private byte[] accountKey;

    public AccountKeyStep(FastPairSeekerWorker worker, String address, byte[] key, byte[] commonKey) {
        super(worker, address, key);
        this.commonKey = commonKey;
    }

    @Override
    public void start() {
        accountKey = new byte[16];
        new SecureRandom().nextBytes(accountKey);
        accountKey[0] = 0x04;
        worker.tracker.record(1, "1003_04");
        MessageSender.getInstance().send(worker.encrypt(accountKey), MessageSender.PacketHeader.build(address, getChannel(), 0x04));
    }

    @Override
    public int getChannel() {
        return 0x1003;
    }

    @Override
    public void onReceive(byte[] data) {
        if (data == null || data.length < 1 || data[0] != 0) {
            done(2016);
            return;
        }
        DeviceIdFilter device = new DeviceIdFilter(HexUtils.bytesToHex(worker.device.getDeviceId()),
                HexUtils.bytesToHex(worker.device.getSalt()), HexUtils.bytesToHex(commonKey),
                System.currentTimeMillis(), DeviceRole.SEEKER.ordinal());
        AccountInfoList.getInstance().add(new AccountInfo(HexUtils.bytesToHex(accountKey), device));
        done(0);
    }
}
