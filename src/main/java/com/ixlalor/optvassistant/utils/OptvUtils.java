/*
 * Byte and hex conversion helpers, a 6-byte peer id that is generated once and persisted, and a
 * device-name lookup.
 */
package com.ixlalor.optvassistant.utils;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.ixlalor.tv.util.TvLog;
import com.ixlalor.tv.ble.BleDevice;

import java.util.Arrays;
import java.util.Random;

public class OptvUtils {

  public static String bytesToHex(byte[] bytes) {
    // Each byte becomes two uppercase hex characters, zero-padded, so 0x0A becomes "0A".
    StringBuffer buffer = new StringBuffer(bytes.length);
    for (int i = 0; ; i++) {
      if (i >= bytes.length) {
        return buffer.toString();
      }
      String hex = Integer.toHexString(0xFF & bytes[i]);
      if (hex.length() < 2) {
        buffer.append(0);
      }
      buffer.append(hex.toUpperCase());
    }
  }

  /**
   * The first call generates random bytes and stores them as hex under "p2p_uuid". Later calls
   * parse that string back, so the same 6 bytes come back every time.
   */
  public static byte[] getP2pUuid() {
    byte[] p2pUuid;
    String p2pUuidStr = PreferenceUtils.getStringPref("p2p_uuid", null);
    if (p2pUuidStr == null) {
      p2pUuid = new byte[6];
      new Random().nextBytes(p2pUuid);
      // The second byte is derived from the first. For example, a first byte of 16 gives 239
      // (0xEF).
      p2pUuid[1] = (byte) (255 - p2pUuid[0]);
      p2pUuidStr = bytesToHex(p2pUuid);
      TvLog
          .logDebug("OptvUtils", "p2pUuid: " + BleDevice.bytesToMacString(p2pUuid));
      PreferenceUtils.putStringPref("p2p_uuid", p2pUuidStr);
    } else {
      p2pUuid = hexToBytes(p2pUuidStr);
    }
    TvLog.logDebug("OptvUtils",
        "Random Byte: " + BleDevice.bytesToMacString(p2pUuid) + " aar: " + Arrays
            .toString(p2pUuid));
    return p2pUuid;
  }

  public static String getDeviceName() {
    String deviceName = null;
    try {
      deviceName = BluetoothAdapter.getDefaultAdapter().getName();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Falls back to Build.PRODUCT when the Bluetooth lookup throws or yields an empty or null
    // name.
    if ("".equals(deviceName) || deviceName == null) {
      deviceName = Build.PRODUCT;
    }
    return deviceName;
  }

  public static byte[] hexToBytes(String hexString) {
    int len = hexString.length();
    int evenLen;
    byte[] result;
    // An odd-length string is left-padded with "0". For example, "ABC" becomes "0ABC" and then
    // {0x0A, 0xBC}.
    if (len % 2 == 1) {
      result = new byte[(len + 1) / 2];
      hexString = "0" + hexString;
      evenLen = 1 + len;
    } else {
      result = new byte[len / 2];
      evenLen = len;
    }
    int index = 0;
    int pos = 0;
    while (true) {
      if (pos >= evenLen) {
        return result;
      }
      // Each two-character pair is parsed in base 16 and narrowed to a byte, so "FF" becomes -1.
      result[index] = ((byte) Integer.parseInt(hexString.substring(pos, pos + 2), 16));
      index++;
      pos += 2;
    }
  }
}
