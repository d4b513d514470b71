/*
 * Holds one side's P2P negotiation parameters and moves them to and from a JSON message whose
 * "header" must be "PNP". parse reads a peer's message into the fields, and toJson writes them
 * back, leaving out every zero or null field. Both JSON forms can hide the group passphrase and
 * MAC for logging. The capability checks read the bit flags parsed from the message.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class P2pNegoParams {
    /**
     * 27 ascending values from 5180 to 5865, each inside the range that
     * WifiChannelUtils.is5GhzChannel accepts.
     */
    public static final int[] SUPPORTED_FREQS = new int[]{5180, 5200, 5220, 5240, 5260, 5280, 5300, 5320, 5500, 5520, 5540, 5560, 5580, 5600, 5620, 5640, 5660, 5680, 5700, 5720, 5745, 5765, 5785, 5805, 5825, 5845, 5865};
    private static final String TAG = P2pNegoParams.class.getSimpleName();
    /**
     * Static, so it is shared by every instance: each parse overwrites it, and every later toJson
     * on any instance writes the "v" from the last parsed message.
     */
    private static String version = "1.0";
    byte bands = 0;
    int channels5g = 0;
    int channels2g = 0;
    byte dbs = 0;
    byte mcc = 0;
    byte phy = 0;
    byte mbw2g = 0;
    int mbw5g = 0;
    byte spa = 0;
    int sfreq = 0;
    int sclass = 0;
    int groupFreq = 0;
    byte groupRole = 0;
    byte groupCount = 0;
    String groupSsid = null;
    String groupPass = null;
    byte goIntent = 0;
    byte st = 0;
    int[] freqList = null;
    String mac;

    /**
     * Returns null only when the header is missing or is not "PNP". Malformed JSON or a null
     * message is caught and logged, and the method returns an object holding the defaults set
     * before the failure. Fields the message lacks keep 0 or null.
     */
    public static P2pNegoParams parse(String message) {
        P2pNegoParams params = new P2pNegoParams();

        try {
            JSONObject json = new JSONObject(message);
            // Copy for logging with the group passphrase hidden
            JSONObject loggedJson = new JSONObject(message);
            if (loggedJson.has("gpass")) {
                loggedJson.put("gpass", "***");
            }
            Logger2.error(TAG, "createP2pNegoParameterByMsg : " + loggedJson.toString());
            if (!Objects.equals(json.optString("header", (String)null), "PNP")) {
                P2pNegoLogger.logWarning(TAG, "parse wrong as the header not match: " + loggedJson.toString());
                return null;
            }

            version = json.optString("v", "1.0");
            // Narrowing casts wrap out-of-range values: "bands": 300 becomes (byte)300 = 44.
            params.bands = (byte)json.optInt("bands", 0);
            params.channels5g = json.optInt("5gchs", 0);
            params.channels2g = json.optInt("2gchs", 0);
            params.dbs = (byte)json.optInt("dbs", 0);
            params.mcc = (byte)json.optInt("mcc", 0);
            params.phy = (byte)json.optInt("phy", 0);
            params.mbw2g = (byte)json.optInt("mbw2g", 0);
            params.mbw5g = json.optInt("mbw5g", 0);
            params.spa = (byte)json.optInt("spa", 0);
            params.sfreq = json.optInt("sfreq", 0);
            params.sclass = json.optInt("sclass", 0);
            params.groupFreq = json.optInt("gfreq", 0);
            params.groupRole = (byte)json.optInt("grole", 0);
            params.groupCount = (byte)json.optInt("gcnum", 0);
            params.groupSsid = json.optString("gssid", (String)null);
            params.groupPass = json.optString("gpass", (String)null);
            params.mac = json.optString("mac", (String)null);
            Logger2.error(TAG, "ADR : " + LogMasker.mask(params.mac));
            params.goIntent = (byte)json.optInt("go", 0);
            params.st = (byte)json.optInt("st", 0);
            // Any element that is not an integer becomes 0 instead of failing the whole list.
            JSONArray freqArray = json.optJSONArray("flist");
            if (freqArray != null) {
                int[] freqs = new int[freqArray.length()];

                for(int index = 0; index < freqArray.length(); ++index) {
                    freqs[index] = freqArray.optInt(index, 0);
                }

                params.freqList = freqs;
            }
        } catch (Exception e) {
            P2pNegoLogger.logWarning(TAG, e.toString());
        }

        P2pNegoLogger.logInfo(TAG, "createP2pNegoParameterByMsg# msg = " + params.toJson(true));
        return params;
    }

    /**
     * True when bit value 2 is set or bands is 0; a message without "bands" counts as supporting
     * the band. For example, 3 gives true, 1 gives false and 0 gives true.
     */
    final boolean supportsBand2g() {
        return (this.bands & 2) == 2 || this.bands == 0;
    }

    /**
     * Same rule as supportsBand2g on the phy bits, with bit value 4: 5 gives true, 3 gives false
     * and 0 gives true.
     */
    final boolean supportsPhyMode4() {
        return (this.phy & 4) == 4 || this.phy == 0;
    }

    final boolean supportsPhyMode2() {
        return (this.phy & 2) == 2 || this.phy == 0;
    }

    /**
     * Tests only the dbs value, which must be exactly 2 or 3.
     */
    final boolean isGroupClient() {
        return this.dbs == 2 || this.dbs == 3;
    }

    @Override
    public String toString() {
        return this.toJson(true);
    }

    /**
     * With masked true the passphrase is written as "***" and the MAC goes through LogMasker; the
     * sessions send the masked-false form to the peer. Zero and null fields are left out, and
     * parse reads a missing field back as the same 0 or null.
     */
    final String toJson(boolean masked) {
        JSONObject json = new JSONObject();

        try {
            json.put("header", "PNP");
            json.put("v", version);
            if (this.bands != 0) {
                json.put("bands", this.bands);
            }

            if (this.channels2g != 0) {
                json.put("2gchs", this.channels2g);
            }

            if (this.channels5g != 0) {
                json.put("5gchs", this.channels5g);
            }

            if (this.dbs != 0) {
                json.put("dbs", this.dbs);
            }

            if (this.mcc != 0) {
                json.put("mcc", this.mcc);
            }

            if (this.phy != 0) {
                json.put("phy", this.phy);
            }

            if (this.mbw2g != 0) {
                json.put("mbw2g", this.mbw2g);
            }

            if (this.mbw5g != 0) {
                json.put("mbw5g", this.mbw5g);
            }

            if (this.spa != 0) {
                json.put("spa", this.spa);
            }

            if (this.sfreq != 0) {
                json.put("sfreq", this.sfreq);
            }

            if (this.sclass != 0) {
                json.put("sclass", this.sclass);
            }

            if (this.groupFreq != 0) {
                json.put("gfreq", this.groupFreq);
            }

            if (this.groupRole != 0) {
                json.put("grole", this.groupRole);
            }

            if (this.groupCount != 0) {
                json.put("gcnum", this.groupCount);
            }

            if (this.groupSsid != null) {
                json.put("gssid", this.groupSsid);
            }

            if (this.groupPass != null) {
                if (masked) {
                    json.put("gpass", "***");
                } else {
                    json.put("gpass", this.groupPass);
                }
            }

            if (this.mac != null) {
                if (masked) {
                    json.put("mac", LogMasker.mask(this.mac));
                } else {
                    json.put("mac", this.mac);
                }
            }

            if (this.goIntent != 0) {
                json.put("go", this.goIntent);
            }

            if (this.st != 0) {
                json.put("st", this.st);
            }

            // An empty list is left out, just like a null one.
            if (this.freqList != null && this.freqList.length > 0) {
                json.put("flist", new JSONArray(this.freqList));
            }
        } catch (Exception e) {
            P2pNegoLogger.logInfo(TAG, e.toString());
        }

        return json.toString();
    }
}
