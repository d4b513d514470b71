/*
 * Joins a Wi-Fi P2P group for a previously paired device, using credentials stored under an SSID.
 * connect() loads and decrypts the saved ssid, passphrase and frequency, checks that the device's
 * model and config file resolve, then asks the shared WifiP2pController2 for the current group. If
 * the phone is already a client of a group with the same name and passphrase, that link is reused;
 * otherwise any group is removed and a fresh connect is made under a 12-second timeout. Whichever
 * of success, failure or timeout comes first is reported once to ConnectCallback, guarded by lock
 * and finished.
 */
package com.heytap.accessory.fastpaircore.groupconnect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.common.db.EncryptedP2pInfo;
import com.heytap.accessory.fastpaircore.common.db.FastPairDatabase;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.config.xml.SeekerConfigParser;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.seeker.DeviceInfo2;
import com.heytap.accessory.fastpaircore.seeker.DeviceResolver;
import com.heytap.accessory.fastpaircore.session.TimeoutWatcher;
import com.heytap.accessory.fastpaircore.p2p.P2pInfo;
import com.heytap.accessory.fastpaircore.p2p.P2pInfoManager;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.utils.PerfUtil;
import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;
import com.heytap.accessory.fastpaircore.wifip2p.GroupState;
import com.heytap.accessory.fastpaircore.wifip2p.P2pStateHolder;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Executor;

public class GroupConnectImpl implements TimeoutWatcher.Callback, P2pStateHolder {

  private static final String TAG = "GcImpl";
  /**
   * Tags log lines and the timeout watcher's description, e.g. id 3 gives "GcImpl(3)".
   */
  private final int id;
  private final String ssname;
  private DeviceResolver resourceFetcher;
  private ConnectCallback callback;
  private Executor executor;
  private WifiP2pController2 controller;
  /**
   * Filled by configure() with the target ssid, passphrase and frequency; read by group matching,
   * connecting and frequency saving.
   */
  private GroupInfo groupConfig;
  /**
   * Decrypted record for this ssname; stays null when configure() fails, and failure reports then
   * use empty strings.
   */
  private P2pInfo p2pInfo;
  private TimeoutWatcher timeoutWatcher;
  private DeviceConfigInfo configInfo;
  private final Object lock = new Object();
  /**
   * Set under lock by the first pairSuccess or pairFailure and never reset, so an instance reports
   * at most one outcome even when a timeout races a connect callback.
   */
  private boolean finished = false;
  private long startTime;
  private GroupState state = GroupState.IDLE;

  private GroupConnectImpl(int id, String ssname, DeviceResolver communicator, ConnectCallback callback,
      Executor exe) {
    this.ssname = ssname;
    this.resourceFetcher = communicator;
    this.callback = callback;
    this.executor = exe;
    this.groupConfig = new GroupInfo();
    this.id = id;
    // Created after id is assigned because description() reads it.
    this.timeoutWatcher = new TimeoutWatcher(description(), this);
  }

  public static GroupConnectImpl create(int id, String ssname, DeviceResolver communicator,
      ConnectCallback notifier, Executor exe) {
    return new GroupConnectImpl(id, ssname, communicator, notifier, exe);
  }

  /**
   * Returns false when configure fails (codes 4001 to 4003) or the controller can't start (4004),
   * after pairFailure has already reported it. True only means the group query was issued; the
   * outcome arrives later through the callback.
   */
  public boolean connect() {
    Logger2.info(TAG, id + " connect, ssname: " + LogMasker.mask(ssname));
    startTime = PerfUtil.start();
    GroupState.IDLE.applyTo(this);
    int result = configure(ssname, groupConfig);
    if (result != 0) {
      pairFailure(result);
      return false;
    }
    try {
      controller = WifiP2pController2.getInstance();
      controller.initialize();
      controller.waitP2pOn();
    } catch (Exception e) {
      Logger2.warn(TAG, id + " connect failed, exception: " + e);
      pairFailure(4004);
      return false;
    }
    GroupState.REQUEST_GP_INFO.applyTo(this);
    controller.requestGroupInfo(wifiP2pGroup -> onGroupInfo(wifiP2pGroup));
    return true;
  }

  /**
   * Returns 0 or an error code: 4001 when no decryptable record exists for ssname (empty name, no
   * rows, null row or any exception), 4002 when the model id finds no device or its rssi is
   * nonzero, 4003 when no config parses. Only on 0 are groupConfig's fields written.
   */
  public int configure(String ssname, GroupInfo config) {
    P2pInfo info = null;
    try {
      if (TextUtils.isEmpty(ssname)) {
        Logger2.warn("P2pInfoManager", "ssname is empty, so return empty p2p");
      } else {
        List<EncryptedP2pInfo> p2pInfoList = FastPairDatabase.getInstance().p2pInfoDao().findBySsid(ssname);
        if (p2pInfoList.size() == 0) {
          Logger2.warn("P2pInfoManager", "loadP2pInfo empty, ssname: " + LogMasker.mask(ssname));
        } else {
          // With several rows for the same ssid, only the first is used.
          EncryptedP2pInfo encryptedP2pInfo = p2pInfoList.get(0);
          Logger2.debug("P2pInfoManager", "loadP2pInfo " + encryptedP2pInfo + " by ssname");
          if (encryptedP2pInfo == null) {
            Logger2.warn("P2pInfoManager", "p2p unknown error");
          } else {
            info = P2pInfoManager.decryptP2pInfo(encryptedP2pInfo);
          }
        }
      }
    } catch (Exception e) {
      // Exceptions from the database or decryption leave info null, which becomes 4001 below.
      e.printStackTrace();
    }
    if (info == null) {
      Logger2.warn(TAG, id + " connect failed, can't match p2pInfo");
      return 4001;
    }
    this.p2pInfo = info;
    // modelId is stored as hex; its raw bytes are the lookup key for findDevice.
    byte[] mid = HexUtils.hexToBytes(info.modelId);
    Logger2.info(TAG, id + " configure begin, modelId: " + HexUtils.bytesToHex(mid));
    DeviceInfo2 fetchResult = resourceFetcher.findDevice(mid);
    if (fetchResult == null) {
      Logger2.warn(TAG, id + " connect failed, fetchResult is null");
      return 4002;
    }
    if (fetchResult.rssi != 0) {
      Logger2.warn(TAG, id + " local has no resources");
      return 4002;
    }
    DeviceConfigInfo configInfo = SeekerConfigParser.parseConfigFile(fetchResult.address);
    // Assigned before the null check, so a 4003 failure reports a null configInfo.
    this.configInfo = configInfo;
    if (configInfo == null) {
      Logger2.warn(TAG, id + " connect failed, configInfo is null");
      return 4003;
    }
    Logger2.info(TAG, id + " configure end, have a valid configInfo");
    GroupState.PREPARE_DECISION.applyTo(this);
    Logger2.debug(TAG, id + " make decision, ssname: " + LogMasker.mask(info.ssid) + ", passwd: "
        + LogMasker.maskSecret(info.passwd) + ", freq: " + info.freq);
    config.ssid = info.ssid.getBytes();
    config.passphrase = info.passwd.getBytes();
    config.frequency = info.freq;
    return 0;
  }

  /**
   * Chooses among three paths: no current group goes straight to a new connect, a group joined as
   * client with matching credentials is reused, and anything else, including a group this phone
   * owns, is removed first.
   */
  private void onGroupInfo(WifiP2pGroup wifiP2pGroup) {
    if (wifiP2pGroup == null) {
      connectInternal();
      return;
    }
    // A null passphrase from the framework counts as a match, so only the network name is compared
    // then.
    if (!wifiP2pGroup.isGroupOwner()
        && wifiP2pGroup.getNetworkName().equals(new String(groupConfig.ssid))
        && (wifiP2pGroup.getPassphrase() == null
            || wifiP2pGroup.getPassphrase().equals(new String(groupConfig.passphrase)))) {
      String providerMac = wifiP2pGroup.getOwner().deviceAddress;
      String providerName = wifiP2pGroup.getOwner().deviceName;
      // The live group's frequency replaces the stored one in the report and the saved record,
      // e.g. stored 2437 while the group runs on 5180 gives 5180.
      int freq = getFrequency(wifiP2pGroup);
      Logger2.info(TAG, id + " in same GO, freq from " + groupConfig.frequency + " to " + freq);
      GroupState.REQUEST_CN_INFO.applyTo(this);
      controller.requestConnectionInfo(
          wifiP2pInfo -> onConnectionInfo(freq, providerName, providerMac, wifiP2pInfo));
      Logger2.info(TAG, id + " wait connection info");
    } else {
      removeGroupInternal();
    }
  }

  /**
   * Completes the reuse path without a new connect; the owner's IP must be known, otherwise the
   * group is dropped and rebuilt. Pair cost is 0 because no connect was made.
   */
  private void onConnectionInfo(int freq, String providerName, String providerMac,
      WifiP2pInfo wifiP2pInfo) {
    String goIp = null;
    if (wifiP2pInfo != null && wifiP2pInfo.groupOwnerAddress != null) {
      goIp = wifiP2pInfo.groupOwnerAddress.getHostAddress();
    }
    if (TextUtils.isEmpty(goIp)) {
      Logger2.info(TAG, id + " goIp is empty, removeGroup and connect");
      removeGroupInternal();
      return;
    }
    // Saving the frequency runs on the executor and is not awaited before success is reported.
    executor.execute(() -> updateFrequency(freq));
    Bundle extraInfo = new Bundle();
    fillExtraInfo(extraInfo, goIp, providerName, providerMac);
    extraInfo.putString("extra_model_id", p2pInfo.modelId);
    extraInfo.putLong("extra_gatt_cost", 0);
    extraInfo.putLong("extra_gatt2_cost", 0);
    extraInfo.putLong("extra_pair_cost", 0);
    extraInfo.putInt("extra_p2p_freq", freq);
    extraInfo.putInt("extra_error_code", 0);
    controller.postSaveEntity(p2pInfo.deviceId, null, providerMac, p2pInfo.deviceId);
    // The stored deviceId is reported as the seeker MAC, as in the new-connect path.
    String seekerMac = p2pInfo.deviceId;
    pairSuccess(seekerMac, configInfo, extraInfo);
  }

  /**
   * Whether removal succeeds or fails, connectInternal follows, so a failed removal still attempts
   * the connect; the elapsed time is only logged.
   */
  private void removeGroupInternal() {
    Logger2.info(TAG, id + " removeGroupInternal");
    GroupState.REMOVE_GP.applyTo(this);
    long time = System.currentTimeMillis();
    controller
        .queueRemoveGroup(new WifiP2pController2.RemoveGroupCallback() {
          @Override
          public void onSuccess() {
            Logger2.info(TAG, id + " removeGroupInternal onSuccess, cost: "
                + (System.currentTimeMillis() - time));
            connectInternal();
          }

          @Override
          public void onFailure(int reason) {
            Logger2.warn(TAG, id + " removeGroupInternal onFailure, err: " + reason
                + ", cost: " + (System.currentTimeMillis() - time));
            connectInternal();
          }
        });
  }

  /**
   * Arms the 12000 ms watcher before connecting; if neither connect callback arrives in time,
   * onTimeout reports 4006. Only this path arms the timeout.
   */
  private void connectInternal() {
    Logger2.info(TAG,
        id + " connectInternal decision, ssname: " + LogMasker.mask(new String(groupConfig.ssid))
            + ", passwd: " + LogMasker.maskSecret(new String(groupConfig.passphrase))
            + ", freq: " + groupConfig.frequency);
    Logger2.debug(TAG, "startOfConnect");
    GroupState.CONNECT_GP.applyTo(this);
    timeoutWatcher.start(12000L, "DP_CNT");
    final long time = System.currentTimeMillis();
    controller.connect(groupConfig, null, p2pInfo.deviceId, p2pInfo.deviceId, new WifiP2pController2.ConnectCallback() {
      @Override
      public void onConnected(WifiP2pDevice wifiP2pDevice, InetAddress address) {
        // Reported as extra_pair_cost, e.g. a connect taking 850 ms reports 850.
        long cost = System.currentTimeMillis() - time;
        Logger2.info(TAG, id + " connectInternal onSuccess, cost: " + cost);
        Bundle extraInfo = new Bundle();
        // 添加这下回调，是为了设置p2p信道
        controller.requestGroupInfo(
            wifiP2pGroup -> onConnectedGroupInfo(wifiP2pGroup));

        fillExtraInfo(extraInfo, address.getHostAddress(),
            wifiP2pDevice.deviceName, wifiP2pDevice.deviceAddress);

        extraInfo.putString("extra_model_id", p2pInfo.modelId);
        extraInfo.putLong("extra_gatt_cost", 0);
        extraInfo.putLong("extra_gatt2_cost", 0);
        extraInfo.putLong("extra_pair_cost", cost);
        // This is the stored frequency; the actual one from onConnectedGroupInfo is only persisted
        // for later connects.
        extraInfo.putInt("extra_p2p_freq", groupConfig.frequency);
        extraInfo.putInt("extra_error_code", 0);
        endOfConnect(true);
        // The group query above is asynchronous, so success can be reported before the real
        // frequency is saved.
        pairSuccess(p2pInfo.deviceId, configInfo, extraInfo);
      }

      @Override
      public void onFailure(int reason) {
        Logger2.warn(TAG,
            id + " connectInternal onFailure, err: " + reason + ", cost: "
                + (System.currentTimeMillis() - time));
        endOfConnect(false);
        // The controller's reason is only logged; the caller always receives 4005.
        pairFailure(4005);
      }

      private void storeFrequency(int freq) {
        persistP2pInfo(
            P2pInfo.create(new String(groupConfig.ssid), new String(groupConfig.passphrase),
                freq, p2pInfo.deviceId, p2pInfo.modelId));
      }

      // A null group skips saving, leaving the stored frequency unchanged.
      private void onConnectedGroupInfo(WifiP2pGroup wifiP2pGroup) {
        if (wifiP2pGroup == null) {
          Logger2.warn(TAG, id + " wifiP2pGroup is null: ");
          return;
        }
        int freq = getFrequency(wifiP2pGroup);
        Logger2.info(TAG, id + " requestGroupInfo freq from " + groupConfig.frequency + " to " + freq);
        executor.execute(() -> storeFrequency(freq));
      }
    });
  }

  private void endOfConnect(boolean success) {
    Logger2.debug(TAG, "endOfConnect " + (success ? "success" : "failure") + ", id: "
        + id);
    if (success) {
      Logger2.debug(TAG, "end of connect success");
    }
  }

  /**
   * Below API 29 the method is called by reflection; any failure there yields 0, which callers
   * then log and persist as the frequency.
   */
  private static int getFrequency(WifiP2pGroup wifiP2pGroup) {
    int freq = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      freq = wifiP2pGroup.getFrequency();
    } else {
      // getFrequency is not public before API 29
      try {
        freq = (int) WifiP2pGroup.class.getDeclaredMethod("getFrequency")
            .invoke(wifiP2pGroup);
      } catch (Exception e) {
      }
    }
    return freq;
  }

  /**
   * Rewrites the record with the same ssid, passphrase, device and model but the new frequency.
   */
  private void updateFrequency(int freq) {
    P2pInfo pInfo = P2pInfo.create(new String(groupConfig.ssid),
        new String(groupConfig.passphrase), freq, p2pInfo.deviceId, p2pInfo.modelId);
    persistP2pInfo(pInfo);
  }

  /**
   * Save errors are printed and swallowed so a failed write never changes the pairing result.
   */
  private static void persistP2pInfo(P2pInfo pInfo) {
    try {
      P2pInfoManager.saveP2pInfoWithModel(pInfo.ssid, pInfo.passwd, pInfo.freq, pInfo.deviceId,
          pInfo.modelId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The check-and-set under lock lets only the first terminal call through; later success, failure
   * or timeout calls return silently. The callback runs outside the lock on whichever thread
   * delivered the result.
   */
  public void pairSuccess(String seekerMac, DeviceConfigInfo cfgInfo, Bundle bundle) {
    synchronized (lock) {
      if (finished) {
        return;
      }
      finished = true;
    }
    finishPair(true);
    Logger2.info(TAG, id + " pairSuccess");
    GroupState.PAIR_SUCCESS.applyTo(this);
    callback.onSuccess(seekerMac, cfgInfo, bundle);
  }

  public void pairFailure(int errCode) {
    synchronized (lock) {
      if (finished) {
        return;
      }
      finished = true;
    }
    // Stops the timeout before the caller is notified; controller is still null when configure
    // failed, so callbacks are cleared only once it exists.
    finishPair(false);
    Logger2.warn(TAG, id + " pairFailure, error: " + errCode);
    GroupState.PAIR_ERROR.applyTo(this);
    Bundle bundle = new Bundle();
    bundle.putInt("extra_error_code", errCode);
    // Before configure succeeds p2pInfo is null, so the model id and seeker MAC go out as empty
    // strings.
    bundle.putString("extra_model_id",
        p2pInfo == null ? "" : p2pInfo.modelId);
    callback.onFailure(p2pInfo == null ? "" : p2pInfo.deviceId, configInfo, bundle);
  }

  private void finishPair(boolean success) {
    timeoutWatcher.cancel();
    if (controller != null) {
      controller.postClearCallbacks();
    }
    PerfUtil.end(startTime, id + (success ? " pairSuccess" : " pairFailure"));
  }

  @Override
  public void setState(GroupState state) {
    this.state = state;
  }

  @Override
  public GroupState getState() {
    return state;
  }

  @Override
  public void onTimeout(String sub, String message) {
    Logger2.warn(TAG, "timeout, message: " + message);
    pairFailure(4006);
  }

  @Override
  public String description() {
    return TAG + "(" + id + ")";
  }

  @Override
  public boolean isActive() {
    return false;
  }

  /**
   * Runs connect on the executor and drops its boolean, so callers learn the outcome only through
   * ConnectCallback.
   */
  public void connectAsync() {
    executor.execute(() -> reconnect());
  }

  private void reconnect() {
    connect();

  }

  /**
   * Uses the provider's advertised name only when the config allows custom names and the name is
   * non-empty; otherwise the configured name, or an empty string with no config.
   */
  private String resolveDeviceName(String deviceName) {
    if (configInfo != null && configInfo.deviceCustomName && !TextUtils.isEmpty(deviceName)) {
      return deviceName;
    }
    if (configInfo == null) {
      return "";
    }
    return configInfo.name;
  }


  /**
   * The MAC is lowercased both in the bundle and in the log.
   */
  private void fillExtraInfo(Bundle extraInfo, String goIp, String providerName,
      String providerMac) {
    extraInfo.putString("extra_provider_ip", goIp);
    extraInfo.putString("extra_device_name", resolveDeviceName(providerName));
    extraInfo.putString("extra_provider_mac", providerMac.toLowerCase());
    Logger2.info(TAG, id + " fillExtraInfo, ip: " + goIp
        + ", name: " + resolveDeviceName(providerName)
        + ", mac: " + LogMasker.mask(providerMac.toLowerCase()));
  }
}
