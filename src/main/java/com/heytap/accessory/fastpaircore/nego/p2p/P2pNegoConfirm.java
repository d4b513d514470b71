/*
 * Holds the outcome of a P2P channel negotiation: role statuses, the group owner choice, the
 * operating frequency, group credentials and a tgCmac value. It converts this to and from a JSON
 * message tagged with header "PNC".
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.log.LogMasker;

import java.util.Objects;

import org.json.JSONObject;

public class P2pNegoConfirm {

    private static final String TAG = "P2pNegoConfirm";

    byte seekerStatus = 0;

    byte providerStatus = 0;

    byte goIntent = 0;

    int opFreq = 0;

    String ssid = null;

    String passphrase = null;

    String tgCmac = null;

    /**
     * Returns null when the header is missing or is not "PNC". If the text is not valid JSON, the
     * exception is logged and an all-default object is returned instead. Missing statuses, go and
     * opfreq read as 0 and missing strings read as empty, which matches what toJson leaves out.
     */
    public static P2pNegoConfirm fromMsg(String message) {
        P2pNegoConfirm confirm = new P2pNegoConfirm();
        try {
            JSONObject json = new JSONObject(message);
            String header = json.optString("header", null);
            if (!Objects.equals(header, "PNC")) {
                P2pNegoLogger.logWarning(TAG, "can't createP2pNegoConfirm with msg " + message);
                return null;
            }
            confirm.seekerStatus = (byte) json.optInt("sstatus", 0);
            confirm.providerStatus = (byte) json.optInt("pstatus", 0);
            confirm.goIntent = (byte) json.optInt("go", 0);
            confirm.opFreq = json.optInt("opfreq");
            confirm.ssid = json.optString("gssid");
            confirm.passphrase = json.optString("gpass");
            confirm.tgCmac = json.optString("tgcmac");
        } catch (Exception e) {
            P2pNegoLogger.logWarning(TAG, e.toString());
        }
        P2pNegoLogger.logInfo(TAG, "createP2pNegoConfirmByMsg msg = " + confirm.toJson(true));
        return confirm;
    }

    /**
     * Always writes header, go and opfreq. Zero statuses, empty strings and passphrases longer
     * than 63 characters are left out. With mask, the passphrase becomes "***" and tgCmac goes
     * through LogMasker, so only mask = false produces a message that fromMsg can fully restore.
     */
    final String toJson(boolean mask) {
        JSONObject json = new JSONObject();
        try {
            json.put("header", "PNC");
            if (seekerStatus != 0) {
                json.put("sstatus", seekerStatus);
            }
            if (providerStatus != 0) {
                json.put("pstatus", providerStatus);
            }
            if (!TextUtils.isEmpty(ssid)) {
                json.put("gssid", ssid);
            }
            if (!TextUtils.isEmpty(passphrase) && passphrase.length() <= 63) {
                if (mask) {
                    json.put("gpass", "***");
                } else {
                    json.put("gpass", passphrase);
                }
            }
            json.put("go", goIntent);
            json.put("opfreq", opFreq);
            if (!TextUtils.isEmpty(tgCmac)) {
                if (mask) {
                    json.put("tgcmac", LogMasker.mask(tgCmac));
                } else {
                    json.put("tgcmac", tgCmac);
                }
            }
        } catch (Exception e) {
            P2pNegoLogger.logWarning(TAG, e.toString());
        }
        return json.toString();
    }

    /**
     * Always the masked form, so logs built from toString do not carry the passphrase.
     */
    @Override
    public String toString() {
        return toJson(true);
    }
}
