/*
 * Carries one s_a_i row: EncryptedAccountDaoImpl maps its seven columns onto these public fields,
 * and toString masks the string fields for logging while printing recordId, date and role as they
 * are.
 */
package com.heytap.accessory.fastpaircore.common.db;

import com.heytap.accessory.fastpaircore.log.LogMasker;

public final class EncryptedAccountInfo {
    public long date;
    public String encryptedAccountKey;
    public String iv;
    public String modelId;
    public String remoteDeviceId;
    public int recordId;
    public int role;

    @Override
    public final String toString() {
        return "EncryptedAccountInfo{modelID='" + LogMasker.maskString(modelId) + '\'' + ", id=" + recordId + ", encryptedAccountKey='" + LogMasker.maskString(encryptedAccountKey) + '\'' + ", date=" + date + ", role=" + role + ", iv='" + LogMasker.maskString(iv) + '\'' + '}';
    }
}
