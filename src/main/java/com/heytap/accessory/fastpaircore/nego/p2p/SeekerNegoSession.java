/*
 * Seeker side of the P2P negotiation. getAuthKey sends the local parameters as unmasked JSON
 * bytes. createConnection parses the provider's reply, asks the NegoParamsSource for a
 * confirmation and turns it into a GroupInfo, creating a fresh SSID and passphrase when needed.
 * getMode reads a 0..15 value from ProtocolVersion, with 8 as the fallback.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.session.ProtocolVersion;
import com.heytap.accessory.fastpaircore.seeker.SeekerSession;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;

import java.security.SecureRandom;
import java.util.Objects;
import java.util.Random;

public class SeekerNegoSession implements SeekerSession {
    private static final String TAG = "SeekerNegoSession";
    /**
     * -1 means no flags set yet, so getAuthKey falls back to group-owner intent 8.
     */
    private byte goIntent = -1;
    /**
     * Only stored and returned through getRetryCount and setRetryCount.
     */
    private int channelIndex = 0;
    private NegoSourceHolder source = new NegoSourceHolder();

    public SeekerNegoSession() {
        this.source.initSource(AppContext.get());
    }

    @Override
    public int getRetryCount() {
        return this.channelIndex;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.channelIndex = retryCount;
    }

    @Override
    public void setFlags(byte flags) {
        this.goIntent = flags;
    }

    /**
     * Flags in 0..15 are used as given; anything else, including the initial -1, becomes 8, unlike
     * the provider's fallback of 15. Any exception returns null.
     */
    @Override
    public byte[] getAuthKey() {
        try {
            P2pNegoParams params = this.source.getParams();
            if (params == null) {
                params = new P2pNegoParams();
            }

            if (this.goIntent >= 0 && this.goIntent <= 15) {
                params.goIntent = this.goIntent;
            } else {
                params.goIntent = 8;
            }

            Logger2.verbose(TAG, "seeker GoIntent: " + params.goIntent);
            // Unmasked JSON, so any group passphrase and MAC are sent as they are.
            return params.toJson(false).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public GroupInfo createConnection(byte[] data) {
        try {
            P2pNegoParams params = P2pNegoParams.parse(new String(data));
            // Reaches into the holder's source field directly. params may be null here when the
            // reply's header was not "PNP".
            P2pNegoConfirm result = this.source.source.createResult(params);
            Objects.requireNonNull(result);
            P2pNegoConfirm confirm = result;
            GroupInfo info = new GroupInfo();
            // The unmasked JSON of the confirmation is kept as the decision.
            info.decision = confirm.toJson(false);
            info.frequency = confirm.opFreq;
            info.role = confirm.goIntent;
            info.seekerStatus = confirm.seekerStatus;
            info.providerStatus = confirm.providerStatus;
            info.providerMac = confirm.tgCmac;
            // SSID and passphrase are only filled when the role is 1. For any other role they keep
            // GroupInfo's own values.
            if (info.role == 1) {
                // With any seeker status other than 1, a new SSID is built the same way as the
                // provider's account key, and a 16-byte random passphrase goes with it. Status 1
                // reuses the confirmation's SSID and passphrase.
                if (info.seekerStatus != 1) {
                    byte[] prefix = new byte[]{68, 73, 82, 69, 67, 84, 45};
                    byte[] suffix = randomString(2);
                    byte[] deviceName = BluetoothAdapter.getDefaultAdapter().getName().getBytes();
                    byte[] ssid = new byte[prefix.length + suffix.length + 1 + deviceName.length];
                    ByteArrayUtils2.arrayCopy(prefix, 0, ssid, 0, prefix.length);
                    ByteArrayUtils2.arrayCopy(suffix, 0, ssid, prefix.length, suffix.length);
                    ssid[prefix.length + suffix.length] = 45;
                    ByteArrayUtils2.arrayCopy(deviceName, 0, ssid, prefix.length + suffix.length + 1, deviceName.length);
                    info.ssid = ssid;
                    info.passphrase = randomString(16);
                } else {
                    info.ssid = confirm.ssid.getBytes();
                    info.passphrase = confirm.passphrase.getBytes();
                }
            }

            // peerMac comes from the provider's parsed parameters, not from the confirmation.
            if (params != null) {
                info.peerMac = params.mac;
            }

            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getMode() {
        String version = ProtocolVersion.INSTANCE.getVersion();
        if (TextUtils.isEmpty(version)) {
            return 8;
        }
        // Values that are not a number in 0..15 fall back to 8
        try {
            int mode = Integer.parseInt(version);
            return mode >= 0 && mode <= 15 ? mode : 8;
        } catch (Exception e) {
            return 8;
        }
    }

    /**
     * Same construction as in ProviderNegoSession. Each byte comes from 48..57, 65..90 or 97..122,
     * and each range has a 1/3 chance.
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
