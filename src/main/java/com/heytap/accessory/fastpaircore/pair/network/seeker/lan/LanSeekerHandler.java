/*
 * Answers a peer's 16-byte LAN-info message. It parses the peer's MAC, IPv4 address and one extra
 * byte into a WifiApInfo and compares that with this device's own Wi-Fi info. It then sends back
 * an encrypted type-50 reply that either carries the local MAC and IP or signals failure. init
 * must run before handleSeekerData, because the comparison dereferences localInfo. A match also
 * reports pairing success to the SessionContext, and the parsed peer feeds getPeerName and
 * getPeerAddress.
 */
package com.heytap.accessory.fastpaircore.pair.network.seeker.lan;

import com.heytap.accessory.fastpaircore.transport.DataSender;
import com.heytap.accessory.fastpaircore.pair.network.seeker.SeekerHandler;
import com.heytap.accessory.fastpaircore.log.LogUtil;
import com.heytap.accessory.fastpaircore.provider.state.SessionContext;
import com.heytap.accessory.fastpaircore.lan.wifi.WifiUtils;
import com.heytap.accessory.fastpaircore.utils.ArrayUtil;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.utils.WifiApInfo;

public class LanSeekerHandler extends SeekerHandler {
  private static final String TAG = "LanSeekerHandler";

  /**
   * Read from the current Wi-Fi connection in init; its BSSID and IP are what a successful reply
   * sends.
   */
  private WifiApInfo localInfo;
  /**
   * Stays null until a message passes both the length and the type check, and is replaced on each
   * such message.
   */
  private WifiApInfo peerInfo;

  public LanSeekerHandler(SessionContext context) {
    super(context);
  }

  @Override
  public void init() {
    localInfo = new WifiApInfo();
    localInfo.initFromWifi();
  }


  @Override
  public final void handleSeekerData(byte[] data) {
    if (data == null || data.length != 16) {
      LogUtil.e(TAG, "handleSeekerLanInfo: error message length");
      return;
    }

    if (data[0] != (byte) 49) {
      LogUtil.e(TAG, "handleSeekerLanInfo: error message type");
      return;
    }

    byte[] machex = new byte[6];
    byte[] iphex = new byte[4];

    // Layout: byte 0 is type 49, bytes 1-6 the MAC, bytes 7-10 the IPv4 address, and byte 11 the
    // third argument below; bytes 12-15 are not read.
    ArrayUtil.copy(data, 1, machex, 0, 6);
    ArrayUtil.copy(data, 7, iphex, 0, 4);

    peerInfo = new WifiApInfo();
    peerInfo.initWithParams(HexUtils.bytesToMac(machex), ByteArrayUtils.bytesToInt(iphex), data[11]);

    // both sides must report valid info on the same network with the same prefix length
    boolean recon;
    if (!localInfo.isInvalid() && !peerInfo.isInvalid()) {
      recon = WifiUtils.isSameNetwork(localInfo.subnet, peerInfo.subnet)
          && localInfo.prefixLength == peerInfo.prefixLength;
    } else {
      LogUtil.i(WifiApInfo.TAG, "LAN info not valid");
      recon = false;
    }

    byte[] message;
    if (recon) {
      byte[] myMac = HexUtils.macToBytes(localInfo.getBssid());
      byte[] myip = ByteArrayUtils.intToBytes(localInfo.ipAddress);
      // pad the reply to 16 bytes with random data
      byte[] padding = sessionContext.randomBytes(14 - myMac.length - myip.length);

      // The padding length comes from the actual array sizes: with a 6-byte MAC and a 4-byte IP it
      // is 4, giving 1+1+6+4+4 = 16 bytes with status byte 1.
      message = ArrayUtil.concat(new byte[]{50}, new byte[]{1}, myMac, myip, padding);
      // Success is reported to the session before the reply is encrypted and sent.
      sessionContext.onPairSuccess(this);
    } else {
      LogUtil.e(TAG, "lan pair fail");
      // The failure reply keeps the 16-byte size: type 50, status 0, the rest zero.
      byte[] payload = new byte[16];
      payload[0] = (byte) 50;
      payload[1] = (byte) 0;
      message = payload;
    }
    message = sessionContext.encrypt(message);
    sessionContext.getStatistics().record(1, "1501_32");
    DataSender.getInstance().send(message,
        DataSender.Header.create(sessionContext.getSessionId(), sessionContext.getSequence(), 50));
  }

  @Override
  public final int getPayloadLimit() {
    return 1024;
  }

  @Override
  public final String getPeerName() {
    // Null before any accepted message; otherwise the peer's BSSID text.
    if (peerInfo == null) {
      return null;
    }
    return peerInfo.getBssid();
  }

  @Override
  public final String getPeerAddress() {
    if (peerInfo == null) {
      return null;
    }
    return WifiUtils.intToIp(peerInfo.ipAddress);
  }

  @Override
  public void release() {
  }
}
