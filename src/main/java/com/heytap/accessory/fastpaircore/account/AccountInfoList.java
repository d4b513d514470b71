package com.heytap.accessory.fastpaircore.account;

import com.heytap.accessory.fastpaircore.common.db.DeviceIdFilter;
import com.heytap.accessory.fastpaircore.common.db.EncryptedAccountDao;
import com.heytap.accessory.fastpaircore.common.db.EncryptedAccountInfo;
import com.heytap.accessory.fastpaircore.common.db.FastPairDatabase;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.CipherUtils;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account keys of the devices paired before, read from the database (s_a_i) on first use and
 * kept in memory; keys are stored AES-CTR encrypted.
 */
public final class AccountInfoList {
    private static final String TAG = "AccountInfoList";
    private static volatile AccountInfoList instance;

    public final List<AccountInfo> accountInfos = new CopyOnWriteArrayList<>();

    private AccountInfoList() {
        for (EncryptedAccountInfo stored : dao().getAll()) {
            Optional<byte[]> key = CipherUtils.decrypt(stored.iv, HexUtils.hexToBytes(stored.encryptedAccountKey));
            if (key.isPresent()) {
                accountInfos.add(new AccountInfo(HexUtils.bytesToHex(key.get()),
                        new DeviceIdFilter(stored.modelId, stored.remoteDeviceId, null, stored.date, stored.role)));
            } else {
                Logger2.warn(TAG, "account key not readable, record: " + stored.recordId);
            }
        }
    }

    public static AccountInfoList getInstance() {
        if (instance == null) {
            synchronized (AccountInfoList.class) {
                if (instance == null) {
                    instance = new AccountInfoList();
                }
            }
        }
        return instance;
    }

    private static EncryptedAccountDao dao() {
        return FastPairDatabase.getInstance().accountInfoDao();
    }

    /**
     * Stores the key for the device, encrypted, and adds it to the list.
     */
    public boolean add(AccountInfo info) {
        Optional<android.util.Pair<String, byte[]>> encrypted = CipherUtils.encrypt(HexUtils.hexToBytes(info.accountKey));
        if (!encrypted.isPresent()) {
            Logger2.error(TAG, "add failed, can't encrypt");
            return false;
        }
        EncryptedAccountInfo stored = new EncryptedAccountInfo();
        stored.iv = encrypted.get().first;
        stored.encryptedAccountKey = HexUtils.bytesToHex(encrypted.get().second);
        stored.modelId = info.deviceInfo.modelId;
        stored.remoteDeviceId = info.deviceInfo.remoteDeviceId;
        stored.date = info.deviceInfo.date;
        stored.role = info.deviceInfo.role;
        dao().insertAll(stored);
        accountInfos.add(info);
        return true;
    }
}
