/*
 * Provider side of the P2P negotiation. encryptData reads the seeker's parameters, keeps their MAC
 * and answers with the local parameters as unmasked JSON bytes. createConnection then turns the
 * seeker's confirmation message into a GroupInfo carrying that saved MAC. So encryptData has to
 * run before createConnection for peerMac to be set. The key methods build random text from digit
 * and letter code ranges.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.provider.state.ProviderSession;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;

import java.security.SecureRandom;
import java.util.Random;

public class ProviderNegoSession implements ProviderSession {
    private static final String TAG = "ProviderNegoSession";
    private String mac;
    /**
     * -1 means no flags set yet, so encryptData falls back to group-owner intent 15.
     */
    private byte goIntent = -1;
    /**
     * Only stored and returned through getState and setState.
     */
    private int channelIndex = 0;
    private NegoSourceHolder source = new NegoSourceHolder();

    public ProviderNegoSession() {
        this.source.initSource(AppContext.get());
    }

    @Override
    public int getState() {
        return this.channelIndex;
    }

    @Override
    public void setState(int nextState) {
        this.channelIndex = nextState;
    }

    @Override
    public void setFlags(byte flags) {
        this.goIntent = flags;
    }

    /**
     * Layout: a fixed 7-byte prefix, 2 random bytes, separator byte 45, then the default Bluetooth
     * adapter's name bytes. A 5-byte name gives 7 + 2 + 1 + 5 = 15 bytes. Needs a default adapter
     * with a name.
     */
    @Override
    public byte[] getAccountKey() {
        byte[] prefix = new byte[]{68, 73, 82, 69, 67, 84, 45};
        byte[] suffix = randomString(2);
        byte[] deviceName = BluetoothAdapter.getDefaultAdapter().getName().getBytes();
        byte[] accountKey = new byte[prefix.length + suffix.length + 1 + deviceName.length];
        ByteArrayUtils2.arrayCopy(prefix, 0, accountKey, 0, prefix.length);
        ByteArrayUtils2.arrayCopy(suffix, 0, accountKey, prefix.length, suffix.length);
        accountKey[prefix.length + suffix.length] = 45;
        ByteArrayUtils2.arrayCopy(deviceName, 0, accountKey, prefix.length + suffix.length + 1, deviceName.length);
        return accountKey;
    }

    @Override
    public GroupInfo createConnection(String message) {
        P2pNegoConfirm confirm = P2pNegoConfirm.fromMsg(message);
        if (confirm == null) {
            return null;
        } else {
            GroupInfo info = new GroupInfo();
            info.message = message;
            info.goIntent = confirm.goIntent;
            info.seekerStatus = confirm.seekerStatus;
            info.providerStatus = confirm.providerStatus;
            info.tgCmac = confirm.tgCmac;
            if (!TextUtils.isEmpty(confirm.passphrase)) {
                info.passphrase = confirm.passphrase.getBytes();
            }

            if (!TextUtils.isEmpty(confirm.ssid)) {
                info.ssid = confirm.ssid.getBytes();
            }

            info.opFreq = confirm.opFreq;
            // Set by an earlier encryptData call; null if none ran or none carried a MAC.
            info.peerMac = this.mac;
            return info;
        }
    }

    @Override
    public byte[] encryptData(byte[] data) {
        try {
            P2pNegoParams param = P2pNegoParams.parse(new String(data));
            if (param != null) {
                this.mac = param.mac;
            }

            // The source may return null, and then an all-default object stands in, so only
            // "header", "v" and "go" get written.
            P2pNegoParams params = this.source.getParams();
            if (params == null) {
                params = new P2pNegoParams();
            }

            // Flags outside 0..15 are replaced by 15: 7 stays 7, while -1 and 20 both become 15.
            if (this.goIntent >= 0 && this.goIntent <= 15) {
                params.goIntent = this.goIntent;
            } else {
                params.goIntent = 15;
            }

            Logger2.error(TAG, "provider GoIntent: " + params.goIntent);
            // Unmasked, so the group passphrase and MAC travel in the message as they are.
            return params.toJson(false).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] getRandomKey() {
        return randomString(16);
    }

    /**
     * Each byte is chosen from three candidates drawn fresh each round: one from 48..57, one from
     * 65..90 and one from 97..122. Each range therefore has a 1/3 chance, so any single value in
     * the first range comes up with probability 1/30 and any value in the others with 1/78.
     */
    private static byte[] randomString(int length) {
        byte[] result = new byte[length];
        byte[] candidates = new byte[3];
        Random random = new SecureRandom();

        for(int index = 0; index < length; ++index) {
            candidates[0] = (byte)(random.nextInt(10) + 48);
            candidates[1] = (byte)(random.nextInt(26) + 65);
            candidates[2] = (byte)(random.nextInt(26) + 97);
            result[index] = candidates[random.nextInt(3)];
        }

        return result;
    }
}
