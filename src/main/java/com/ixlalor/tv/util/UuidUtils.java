package com.ixlalor.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixlalor.tv.ble.BleDevice;

import java.util.Arrays;
import java.util.Random;

public class UuidUtils {

    /**
     * Two uppercase hex digits per byte, so {-1, 10} gives "FF0A".
     */
    public static String bytesToHexUpper(byte[] bytes) {
        StringBuffer hexString = new StringBuffer(bytes.length);
        int digital = 0;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(digital).toUpperCase());
        }
        return hexString.toString();
    }

    /**
     * Generated once and kept in the default shared preferences as 12 hex chars, so later calls
     * return the same six bytes.
     */
    public static byte[] getP2pUuid(Context context) {
        String p2pUuid = getPref(context, "p2p_uuid", null);
        byte[] randomBytes;
        if (p2pUuid == null) {
            randomBytes = new byte[6];
            new Random().nextBytes(randomBytes);
            // Byte 1 is the bitwise complement of byte 0, so 0x12 gives 0xED.
            randomBytes[1] = (byte) (0xff - randomBytes[0]);
            p2pUuid = bytesToHexUpper(randomBytes);
            TvLog.logDebug("OptvUtils", "p2pUuid: " + BleDevice.bytesToMacString(randomBytes));
            putPref(context, "p2p_uuid", p2pUuid);
        }else{
            randomBytes = hexToBytes(p2pUuid);
        }
        TvLog.logDebug("OptvUtils", "Random Byte: " + BleDevice.bytesToMacString(randomBytes) + " aar: " + Arrays.toString(randomBytes));
        return randomBytes;
    }

    public static String getPref(Context context, String key, String defaultValue) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        return sf.getString(key, defaultValue);
    }

    /**
     * Odd lengths get a leading zero, so "ABC" gives {0x0A, 0xBC}. Non-hex characters throw
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hexStr){
        int sl = hexStr.length();
        byte[] ret = null;
        if(sl%2 == 1){
            hexStr = "0"+hexStr;
            sl +=1;
            ret = new byte[sl/2];
        }else {
            ret = new byte[sl / 2];
        }
        int m =0;
        for(int i =0; i<sl; i+=2){
            String s = hexStr.substring(i, i +2);
            int v = Integer.parseInt(s,16);
            ret[m++] = (byte)v;
        }
        return ret;
    }
    public static void putPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but the in-memory value is visible at once.
        editor.apply();
    }
}
