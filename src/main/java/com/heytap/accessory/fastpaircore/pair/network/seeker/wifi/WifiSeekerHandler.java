/*
 * Joins the Wi-Fi network a peer describes. handleSeekerData parses a type-35 message holding the
 * SSID, an optional password, a security byte, five 16-bit bit masks and a hidden-network flag. It
 * builds a WifiConfiguration from them and starts the connection with the method that fits the API
 * level. Before connecting it registers a WifiConnectCallback on the default network, which later
 * calls sendResult and the session's success or failure hook. init must run first because
 * handleSeekerData uses connectivityManager, and release unregisters the callback.
 */
package com.heytap.accessory.fastpaircore.pair.network.seeker.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.heytap.accessory.fastpaircore.transport.DataSender;
import com.heytap.accessory.fastpaircore.bluetooth.WifiController;
import com.heytap.accessory.fastpaircore.pair.network.seeker.SeekerHandler;
import com.heytap.accessory.fastpaircore.log.LogMaskUtil;
import com.heytap.accessory.fastpaircore.log.LogUtil;
import com.heytap.accessory.fastpaircore.provider.state.SessionContext;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.ArrayUtil;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.BitSet;

public class WifiSeekerHandler extends SeekerHandler {
  static final String TAG = "WifiSeekerHandler";

  private ConnectivityManager connectivityManager;
  private ConnectivityManager.NetworkCallback networkCallback;
  private String networkName;
  private String networkPassword;
  /**
   * Logged only; the configuration is built from the masks below.
   */
  private int security;
  /**
   * Bit masks in the layout of WifiConfiguration's BitSet fields: bit n allows entry n of the
   * matching constants class.
   */
  private int keyManagement = 0;
  private int protocol = 0;
  private int pairwiseCipher = 0;
  private int groupCipher = 0;
  private int authAlgorithm = 0;
  private boolean hiddenWifi = false;

  /**
   * Read by WifiConnectCallback to log how long connecting took.
   */
  long connectStartTime;

  public WifiSeekerHandler(SessionContext context) {
    super(context);
  }

  /**
   * Copies the set bits of mask into bitset, stopping before index strings so only indices the
   * constants class names are set. Example: mask 5 (binary 101) with strings 4 sets bits 0 and 2.
   */
  private static void setBitsFromMask(int mask, BitSet bitset, int strings) {
    LogUtil.d(TAG, "strings Length : " + strings);
    int num = 0;
    while (mask != 0 && num < strings) {
      if ((mask % 2) == 1) {
        bitset.set(num);
      }
      mask = mask / 2;
      ++num;
    }
  }


  /**
   * Builds a 16-byte result: byte 0 is type 36, byte 1 is 16 for connected or 1 for failed, bytes
   * 2-3 are zero and bytes 4-15 random; it is then encrypted and sent with header type 36.
   */
  static void sendResult(WifiSeekerHandler handler, boolean connect) {
    byte[] payload = new byte[16];
    payload[0] = (byte) 36;
    if (!connect) {
      payload[1] = (byte) 1;
    } else {
      payload[1] = (byte) 16;
    }

    ArrayUtil.copy(new byte[]{0, 0}, 0, payload, 2, 2);

    byte[] randomBytes = handler.sessionContext.randomBytes(12);
    ArrayUtil.copy(randomBytes, 0, payload, 4, 12);

    payload = handler.sessionContext.encrypt(payload);
    DataSender.getInstance()
        .send(payload, DataSender.Header.create(handler.sessionContext.getSessionId(),
            handler.sessionContext.getSequence(), 36));
  }

  /**
   * Reads two bytes with the first as the high byte, giving 0 to 65535; bytes {0x01, 0x02} give
   * 258.
   */
  private static int readBigEndianShort(byte[] data) {
    int i = 0;
    i |= (data[1] & 0xFF);
    i |= (data[0] & 0xFF) << 8;
    return i;
  }

  @Override
  public void init() {
    connectivityManager =
        (ConnectivityManager) AppContext.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /**
   * Message: byte 0 is type 35, byte 1 the SSID length, then the SSID, a password-length byte, the
   * password bytes (none when that byte is 0), and 11 bytes read below. A message that fails any
   * check is dropped without a reply and without registering a callback.
   */
  @Override
  public final void handleSeekerData(byte[] data) {
    if (ByteArrayUtils.isEmpty(data)) {
      return;
    }
    if (data[0] != (byte) 35) {
      return;
    }


    LogUtil.d(TAG, "seeker data length : " + data.length);
    int index = 2;

    if (data.length < index) {
      LogUtil.e(TAG, "handleSeekerData: error message length");
      return;
    }
    int length = data[1];
    // The bound is >= so at least one byte stays after the SSID for the password length; with a
    // 5-byte message and SSID length 3, 2+3 = 5 is rejected.
    if (length < 0 || index + length >= data.length) {
      LogUtil.e(TAG, "handleSeekerData: error ssid length");
      return;
    }
    // SSID
    byte[] ssidData = Arrays.copyOfRange(data, index, index + length);
    networkName = new String(ssidData);
    index += length;

    // Password
    if ((length = data[index]) != 0) {
      index += 1;
      // This check lets the password end the message, and the 11-byte check below then rejects
      // such a message.
      if (length < 0 || index + length > data.length) {
        LogUtil.e(TAG, "handleSeekerData: error password length");
        return;
      }
      byte[] pwdData = Arrays.copyOfRange(data, index, index + length);
      networkPassword = new String(pwdData);
      index += length;
    } else {
      index += 1;
    }

    // Ten bytes hold five 2-byte masks starting at index, and byte index+10 is the hidden flag; a
    // 3-byte SSID with no password puts index at 6, so the message needs at least 17 bytes.
    if (index + 11 > data.length) {
      LogUtil.e(TAG, "handleSeekerData: error message length");
      return;
    }

    security = data[index];

    // the key management mask is read starting at the security byte
    keyManagement = readBigEndianShort(Arrays.copyOfRange(data, index, index + 2));
    index += 2;

    protocol = readBigEndianShort(Arrays.copyOfRange(data, index, index + 2));
    index += 2;

    pairwiseCipher = readBigEndianShort(Arrays.copyOfRange(data, index, index + 2));
    index += 2;

    groupCipher = readBigEndianShort(Arrays.copyOfRange(data, index, index + 2));
    index += 2;

    authAlgorithm = readBigEndianShort(Arrays.copyOfRange(data, index, index + 2));
    index += 2;

    LogUtil.d(TAG, "key : " + keyManagement + " ;protocol : " + protocol + " ;pair : " + pairwiseCipher
        + "; group : " + groupCipher + "; auth : " + authAlgorithm);

    // Any value other than 1 leaves hiddenWifi unchanged.
    if (data[index] == (byte) 1) {  //is hidden wifi
      hiddenWifi = true;
    }

    LogUtil.d(TAG, "networkName : " + networkName + "; networkPassword : " + LogMaskUtil
        .mask(networkPassword) + "; security : " + security + "; isHiddenWifi : "
        + hiddenWifi);

    // Registered before the connection starts so the network change it causes is observed.
    networkCallback = new WifiConnectCallback(this, networkName);
    connectivityManager.registerDefaultNetworkCallback(networkCallback);
    connectStartTime = System.currentTimeMillis();
    WifiConfiguration wifiConfiguration = new WifiConfiguration();
    // The sets are emptied so only the bits from the masks remain.
    wifiConfiguration.allowedAuthAlgorithms.clear();
    wifiConfiguration.allowedGroupCiphers.clear();
    wifiConfiguration.allowedKeyManagement.clear();
    wifiConfiguration.allowedProtocols.clear();
    wifiConfiguration.allowedPairwiseCiphers.clear();
    // SSID and preSharedKey are written in double quotes, the form WifiConfiguration uses for
    // ASCII text.
    wifiConfiguration.SSID = "\"" + networkName + "\"";

    setBitsFromMask(keyManagement, wifiConfiguration.allowedKeyManagement,
        WifiConfiguration.KeyMgmt.strings.length);
    setBitsFromMask(protocol, wifiConfiguration.allowedProtocols,
        WifiConfiguration.Protocol.strings.length);


    setBitsFromMask(pairwiseCipher, wifiConfiguration.allowedPairwiseCiphers,
        WifiConfiguration.PairwiseCipher.strings.length);
    setBitsFromMask(groupCipher, wifiConfiguration.allowedGroupCiphers,
        WifiConfiguration.GroupCipher.strings.length);
    setBitsFromMask(authAlgorithm, wifiConfiguration.allowedAuthAlgorithms,
        WifiConfiguration.AuthAlgorithm.strings.length);

    if (networkPassword != null) {
      wifiConfiguration.preSharedKey = "\"" + networkPassword + "\"";
    } else {
      wifiConfiguration.preSharedKey = null;
    }

    wifiConfiguration.hiddenSSID = hiddenWifi;


    // Protected management frames are required when key-management bit 8 or 9 is set, or when bits
    // 2, 3 and 10 are all set.
    if (wifiConfiguration.allowedKeyManagement.get(8)
        || wifiConfiguration.allowedKeyManagement.get(9)
        || (wifiConfiguration.allowedKeyManagement.get(2)
        && wifiConfiguration.allowedKeyManagement.get(3)
        && wifiConfiguration.allowedKeyManagement.get(10))) {
      try {
        // The field is named requirePMF up to Q and requirePmf after it; if reflection fails the
        // error is only printed and the connection goes ahead without that flag.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
          Field requirePMF = wifiConfiguration.getClass().getField("requirePMF");

          requirePMF.set(wifiConfiguration, true);
        } else {
          Field requirePMF = wifiConfiguration.getClass().getField("requirePmf");

          requirePMF.set(wifiConfiguration, true);
        }
      } catch (NoSuchFieldException | IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    WifiManager wm = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
    // Below Q the network is added and then enabled with attemptConnect true, which also disables
    // the other configured networks.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      LogUtil.d(TAG, "connect wifi before Q");
      WifiManager wifiManager = (WifiManager) AppContext.getContext()
          .getSystemService(Context.WIFI_SERVICE);
      final int netId = wifiManager.addNetwork(wifiConfiguration);
      wifiManager.enableNetwork(netId, true);
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
      LogUtil.d(TAG, "connect wifi Q");
      try {
        Class<?> actionListenerClass = Class.forName("android.net.wifi.WifiManager$ActionListener");
        Method method = wm.getClass()
            .getMethod("connect", WifiConfiguration.class, actionListenerClass);
        method.invoke(wm, wifiConfiguration, null);
      } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
        e.printStackTrace();
      }
    } else {
      WifiController.getInstance().connect(wm, wifiConfiguration);
    }
  }

  @Override
  public void release() {
    // Clearing the reference makes a second call do nothing.
    if (networkCallback != null) {
      connectivityManager.unregisterNetworkCallback(networkCallback);
      networkCallback = null;
    }
  }

  @Override
  public final int getPayloadLimit() {
    return 2048;
  }

  @Override
  public final String getPeerName() {
    return null;
  }

  @Override
  public final String getPeerAddress() {
    return null;
  }
}
