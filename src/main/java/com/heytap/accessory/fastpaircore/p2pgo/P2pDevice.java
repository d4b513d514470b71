/*
 * Holds a peer's name and MAC address, set only through of and never changed afterwards. toString
 * masks both values so logged devices do not expose them.
 */
package com.heytap.accessory.fastpaircore.p2pgo;

import com.heytap.accessory.fastpaircore.log.LogMasker;

public class P2pDevice {
  private String mName;
  private String mMac;

  private P2pDevice() {}

  public static P2pDevice of(String name, String mac) {
    P2pDevice device = new P2pDevice();
    device.mName = name;
    device.mMac = mac;
    return device;
  }

  @Override
  public String toString() {
    return "P2pDevice{" + "mName='" + LogMasker.mask(mName) + '\'' + ", mMac='" + LogMasker.mask(mMac)
        + '\'' + '}';
  }

  public String getMac() {
    return mMac;
  }

  public String getName() {
    return mName;
  }
}
