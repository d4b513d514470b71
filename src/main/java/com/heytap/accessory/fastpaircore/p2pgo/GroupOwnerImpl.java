/*
 * Drives this device as a Wi-Fi Direct group owner. It takes the name, passphrase and frequency
 * from setParameter and checks the current group through WifiP2pController2. It then reuses,
 * removes or creates a group so that it matches those values. Each asynchronous step records a
 * GroupState and starts a GroupTimer, and the outcome reaches the registered GroupCallback set as
 * onGroupCreated, onCreateFailed or onPairSuccess. Broadcasts from NetConnReceiver trigger
 * restartGo, which recreates an idle owned group when the Wi-Fi connection moves to a different
 * frequency. ssid, passphrase and frequency are shared by every path, and a successful create
 * overwrites them with the values the platform reports.
 */
package com.heytap.accessory.fastpaircore.p2pgo;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.provider.state.AppConfig;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.timer.GroupTimer;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;
import com.heytap.accessory.fastpaircore.wifip2p.GroupState;
import com.heytap.accessory.fastpaircore.wifip2p.P2pStateHolder;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;

public class GroupOwnerImpl implements GroupTimer.TimeoutListener, NetConnReceiver.NetworkListener,
                                       P2pStateHolder {

  /**
   * A copy-on-write set, so callbacks may register or unregister while a notification loop is
   * running. Each loop walks a snapshot, and a callback added twice is kept once.
   */
  private CopyOnWriteArraySet<GroupCallback> callbacks = new CopyOnWriteArraySet<>();
  private WifiManager wifiManager;
  private NetConnReceiver netReceiver;
  private GroupTimer timer;
  private WifiP2pController2 p2pController;
  private GroupState state = GroupState.IDLE;
  /**
   * Target group values. setParameter, a successful create and restartGo write them. The reuse
   * check, createGroupInternal and the restart match all compare against them.
   */
  private String ssid;
  private String passphrase;
  private int frequency;
  /**
   * Start time of the last createGroupInternal call, used only to log how long a create took.
   */
  private long createTime;

  /**
   * One listener shared by the create path and the reuse path, so client joins on a reused group
   * also arrive here.
   */
  private WifiP2pController2.GroupEventCallback listener =
      new WifiP2pController2.GroupEventCallback() {
        @Override
        public void onGroupInfo(GroupInfo groupInfo) {
          Logger2.info(
              "GoImpl",
              "createGroup success, ssname: "
                  + LogMasker.mask(new String(groupInfo.ssid))
                  + ", passwd: "
                  + LogMasker.maskPassword(new String(groupInfo.passphrase))
                  + ", freq: "
                  + groupInfo.frequency
                  + ", cost: "
                  + (System.currentTimeMillis() - createTime));
          // Keeps what the platform actually set up; these values then drive the reuse check on
          // the next createGroup and the frequency comparison in restartGo.
          ssid = new String(groupInfo.ssid);
          passphrase = new String(groupInfo.passphrase);
          frequency = groupInfo.frequency;
          AppConfig.getInstance().saveGroupInfo(groupInfo);
          endOfCreate(true);
          // notifyGroupCreated also cancels the CREATE_CP timer started in createGroupInternal.
          notifyGroupCreated(new String(groupInfo.ssid));
        }

        @Override
        public void onClientJoined(WifiP2pDevice client) {
          Logger2.info("GoImpl", "onClientConnected name: " + client.deviceName);
          P2pDevice device = P2pDevice.of(client.deviceName, client.deviceAddress);
          // The state moves to PAIR_SUCCESS before any callback is told about the device.
          GroupState.PAIR_SUCCESS.transit(GroupOwnerImpl.this);
          for (GroupCallback callback : callbacks) {
            callback.onPairSuccess(device);
          }
        }

        @Override
        public void onFailure(int errCode) {
          Logger2.info(
              "GoImpl",
              "createGroup failure, err: "
                  + errCode
                  + ", cost: "
                  + (System.currentTimeMillis() - createTime)
                  + ", ssname: "
                  + LogMasker.mask(ssid));
          Logger2.error(
              "GoImpl",
              "ssname: "
                  + LogMasker.mask(ssid)
                  + ", passwd: "
                  + LogMasker.maskPassword(passphrase)
                  + ", freq: "
                  + frequency);
          // Drops the stored group record keyed by the current ssid, the same store that
          // onGroupInfo saves into.
          AppConfig.getInstance().removeGroupInfo(ssid);
          endOfCreate(false);
          notifyCreateFailed();
        }
      };

  /**
   * Lazy-holder singleton: the JVM builds the instance once, on first call, and that construction
   * registers the broadcast receiver.
   */
  public static GroupOwnerImpl getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * 建群.
   */
  public void createGroup() {
    // An invalid device returns without telling any callback, unlike the later failures.
    // setParameter must have supplied an ssid first, or createGroupInternal reports failure after
    // the group query.
    if (!AppConfig.getInstance().isValidDevice()) {
      Logger2.error("GoImpl", "createGroup failed, invalid device");
      return;
    }
    try {
      p2pController.initialize();
      // Either call may throw; the failure is then reported to callbacks before any state or timer
      // is set.
      p2pController.waitP2pOn();
    } catch (Exception ex) {
      Logger2.error("GoImpl", "createGroup failed, exception: " + ex);
      notifyCreateFailed();
      return;
    }

    GroupState.REQUEST_GP_INFO.transit(this);
    // A 12 s budget for the group query. handleExistingGroup cancels it; if it expires, onTimeout
    // reports a create failure.
    timer.start(12000, "REQ_GP_INFO");
    p2pController.requestGroupInfo(this::handleExistingGroup);
  }

  /**
   * Chooses one of three cases from the current group. With no group, it creates one. An owned
   * group whose name, passphrase and frequency all equal the stored ones is reused. Anything else,
   * including this device being a client, is removed and then recreated, and a failed removal is
   * reported as a create failure.
   */
  private void handleExistingGroup(WifiP2pGroup group) {
    timer.cancel();
    if (group == null) {
      createGroupInternal();
    } else if (group.isGroupOwner()
        && group.getNetworkName().equals(ssid)
        && group.getPassphrase().equals(passphrase)
        && getGroupFrequency(group) == frequency) {
      Logger2.info("GoImpl", "same GO exist");
      // Reuse: attaches the shared listener to the existing group instead of creating one, then
      // reports success at once with the stored ssid.
      p2pController.postPrepareConnect(null, null, null, listener);
      notifyGroupCreated(ssid);
    } else {
      removeGroupInternal(this::createGroupInternal, this::notifyCreateFailed);
    }
  }

  /**
   * Requires a non-empty ssid. Builds a GroupInfo from the stored values and hands it to the
   * controller, whose answer returns through listener.
   */
  private void createGroupInternal() {
    Logger2.info("GoImpl", "createGroupInternal");
    if (TextUtils.isEmpty(ssid)) {
      Logger2.error("GoImpl", "createGroup failed, ssname is empty");
      notifyCreateFailed();
      return;
    }
    GroupState.PREPARE_DECISION.transit(this);

    GroupInfo groupInfo = new GroupInfo();
    groupInfo.ssid = ssid.getBytes();
    groupInfo.passphrase = passphrase.getBytes();
    groupInfo.frequency = frequency;
    Logger2.debug("GoImpl", "startOfCreate");

    GroupState.CREATE_GP.transit(this);
    // Gives the platform 2 s to create the group; notifyGroupCreated or notifyCreateFailed cancels
    // the timer, otherwise onTimeout reports failure.
    timer.start(2000, "CREATE_CP");
    createTime = System.currentTimeMillis();
    p2pController.createGroup(groupInfo, null, null, null, listener);
  }

  /**
   * 设置ssid,passwd,freq等参数.
   * @param ssid 设置ssname
   * @param psw 设置passwd
   * @param freq 设置频率
   */
  public void setParameter(String ssid, String psw, int freq) {
    Logger2.info(
        "GoImpl",
        "setParameter, ssname: " + LogMasker.mask(ssid) + ", passwd: " + LogMasker.maskPassword(psw)
            + ", freq: " + freq);
    // Only stores the values; nothing is applied until createGroup or a restart runs.
    this.ssid = ssid;
    this.passphrase = psw;
    this.frequency = freq;
  }

  /**
   * 删除Go.
   */
  public void removeGroup() {
    if (!AppConfig.getInstance().isValidDevice()) {
      Logger2.error("GoImpl", "removeGroup failed, invalid device");
      return;
    }
    // Without a stored name there is nothing to match against, so nothing is removed and no
    // callback runs.
    if (TextUtils.isEmpty(ssid)) {
      Logger2.error("GoImpl", "removeGroup failed, no ssname");
      return;
    }
    removeGroupBySsid(ssid);
  }

  /**
   * 通过ssid删除Go.
   * @param ssid ssid
   */
  public void removeGroupBySsid(String ssid) {
    Logger2.info("GoImpl", "removeGroup, ssname: " + LogMasker.mask(ssid));
    // Unlike createGroup, no GroupState or timer is set before the query, and a failed
    // initialization is only logged.
    try {
      p2pController.initialize();
      p2pController.waitP2pOn();
    } catch (Exception ex) {
      Logger2.error("GoImpl", "removeGroup failed, exception: " + ex);
      return;
    }
    // The lambda passes the argument, not the field, so any group name can be targeted.
    p2pController.requestGroupInfo(group -> removeGroupIfMatch(ssid, group));
  }

  /**
   * Removes the current group only if its name equals ssid. Ownership is not checked here, and no
   * continuation runs afterwards.
   */
  private void removeGroupIfMatch(String ssid, WifiP2pGroup group) {
    if (group == null) {
      Logger2.info("GoImpl", "No Go exist, needn't remove");
      return;
    }
    if (!group.getNetworkName().equals(ssid)) {
      Logger2.info("GoImpl", "group not match, curSsname: " + LogMasker.mask(group.getNetworkName()));
      return;
    }
    removeGroupInternal(null, null);
  }

  /**
   * Queues removal of the current group, then runs okNext on success or ngNext on failure; either
   * may be null. Both outcomes cancel the REMOVE_CP timer. If neither arrives within 2 s,
   * onTimeout calls notifyCreateFailed, whatever started the removal.
   */
  private void removeGroupInternal(Task okNext, Task ngNext) {
    Logger2.info(
        "GoImpl",
        "removeGroupInternal, okNext: " + (okNext != null) + ", ngNext: "
            + (ngNext != null));
    GroupState.REMOVE_GP.transit(this);
    timer.start(2000, "REMOVE_CP");
    // Captured by the callback so it can log how long the removal took.
    long startTime = System.currentTimeMillis();

    p2pController.queueRemoveGroup(
        new WifiP2pController2.RemoveGroupCallback() {
          @Override
          public void onSuccess() {
            timer.cancel();
            Logger2.info(
                "GoImpl", "removeGroup success, cost: " + (System.currentTimeMillis() - startTime));
            if (okNext != null) {
              okNext.run();
            }
          }

          @Override
          public void onFailure(int errCode) {
            timer.cancel();
            Logger2.error("GoImpl", "removeGroup failure, err: " + errCode);
            if (ngNext != null) {
              ngNext.run();
            }
          }
        });
  }

  /**
   * The set already drops duplicates; the contains check only adds the log line.
   */
  public void registerCallback(GroupCallback callback) {
    if (callbacks.contains(callback)) {
      Logger2.info("GoImpl", "same callback: " + callback);
      return;
    }
    callbacks.add(callback);
  }

  public void unregisterCallback(GroupCallback callback) {
    callbacks.remove(callback);
  }

  public void clearCallbacks() {
    callbacks.clear();
  }

  @Override
  public String description() {
    return "GoImpl";
  }

  @Override
  public void setState(GroupState state) {
    this.state = state;
  }

  /**
   * Cancels any running timer first, so a later timeout cannot also report failure after success.
   */
  private void notifyGroupCreated(String ssid) {
    timer.cancel();
    GroupState.GP_CREATED_WAIT_GC.transit(this);
    for (GroupCallback callback : callbacks) {
      callback.onGroupCreated(ssid);
    }
  }

  /**
   * Fires when the owned group has no clients left; the current Wi-Fi connection frequency becomes
   * the restart target.
   */
  @Override
  public void onGroupEmpty() {
    Logger2.info("GoImpl", "onGcEmpty");
    restartGo(wifiManager.getConnectionInfo().getFrequency());
  }

  /**
   * A new Wi-Fi connection may sit on another channel, so its frequency is passed to restartGo.
   */
  @Override
  public void onWifiAvailable() {
    Logger2.info("GoImpl", "onWifiAvailable");
    restartGo(wifiManager.getConnectionInfo().getFrequency());
  }

  /**
   * Reports the stored ssid, which may be null or empty on the early failure paths.
   */
  private void notifyCreateFailed() {
    timer.cancel();
    GroupState.CREATE_GP_FAILED.transit(this);
    for (GroupCallback callback : callbacks) {
      callback.onCreateFailed(ssid);
    }
  }

  /**
   * Recreates the owned group on freq when freq differs from the stored frequency. Example: stored
   * 2437, Wi-Fi now on 5180; both values are valid and different, so frequency becomes 5180 and
   * restartGoIfNeeded may rebuild the group on 5180. A freq of 0 or 2437 ends with RESTART_GO_END
   * instead. No timer covers this group query.
   */
  private void restartGo(int freq) {
    Logger2.info("GoImpl", "restartGo, freq: " + freq + ", mFreq: " + frequency);
    GroupState.RESTART_GO.transit(this);

    if (!isValidFrequency(freq)) {
      Logger2.warn("GoImpl", "invalid freq, needn't restart go");
      endRestartGo();
      return;
    }

    if (frequency == freq) {
      Logger2.info("GoImpl", "freq unchanged, needn't restart go");
      endRestartGo();
      return;
    }
    // Stored before the remaining checks so that createGroupInternal builds the new group with it.
    // A later event with the same freq then returns early.
    frequency = freq;
    try {
      p2pController.initialize();
      p2pController.waitP2pOn();
    } catch (Exception ex) {
      Logger2.error("GoImpl", "restartGo failed, exception: " + ex);
      endRestartGo();
      return;
    }
    if (!AppConfig.getInstance().isValidDevice()) {
      Logger2.error("GoImpl", "restartGo failed, invalid device");
      endRestartGo();
      return;
    }

    GroupState.REQUEST_GP_INFO.transit(this);
    p2pController.requestGroupInfo(this::restartGoIfNeeded);
  }

  /**
   * Restarts only an owned group that carries the stored ssid and has no clients; every other case
   * ends the restart without touching the group.
   */
  private void restartGoIfNeeded(WifiP2pGroup group) {
    if (group == null) {
      Logger2.info("GoImpl", "No Go exist, needn't restart go");
      endRestartGo();
      return;
    }
    if (!group.isGroupOwner()) {
      Logger2.info("GoImpl", "as gc, needn't restart go");
      endRestartGo();
      return;
    }

    if (!group.getNetworkName().equals(ssid)) {
      Logger2.info(
          "GoImpl",
          "go not match, curSsname: "
              + LogMasker.mask(group.getNetworkName())
              + ", expectSsname: "
              + LogMasker.mask(ssid)
              + ", needn't restart go");
      endRestartGo();
      return;
    }
    if (!group.getClientList().isEmpty()) {
      Logger2.info("GoImpl", "client is connecting, needn't restart go");
      endRestartGo();
    } else {
      // remove group and create group finally
      removeGroupInternal(this::createGroupInternal, this::endRestartGo);
    }
  }

  /**
   * Only logs the outcome; it changes no state.
   */
  private static void endOfCreate(boolean success) {
    String stateStr = success ? "success" : "failure";
    Logger2.debug("GoImpl", "endOfCreate " + stateStr);
    if (success) {
      Logger2.debug("GoImpl", "end of create success");
    }
  }

  private void endRestartGo() {
    GroupState.RESTART_GO_END.transit(this);
  }

  /**
   * Reads the group frequency in MHz: the public getter from API 29 on, reflection on older
   * releases, and 0 if reflection fails. With 0, the reuse check matches only a stored frequency
   * of 0.
   */
  private static int getGroupFrequency(WifiP2pGroup group) {
    int frequency = 0;
    if (Build.VERSION.SDK_INT >= 29) {
      frequency = group.getFrequency();
    } else {
      try {
        Method getFrequency = WifiP2pGroup.class.getDeclaredMethod("getFrequency");
        frequency = (int) getFrequency.invoke(group);
      } catch (Exception ex) {
      }
    }

    return frequency;
  }

  /**
   * Accepts 2.4 GHz and 5 GHz channels in MHz with exclusive bounds: 2412 and 5745 pass, while
   * 2400, 5900 and 0 do not.
   */
  private static boolean isValidFrequency(int freq) {
    return isBand2G(freq) || isBand5G(freq);
  }

  private static boolean isBand2G(int freq) {
    return freq > 2400 && freq < 2500;
  }

  private static boolean isBand5G(int freq) {
    return freq > 4900 && freq < 5900;
  }

  @Override
  public GroupState getState() {
    return state;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  /**
   * 获取ssid.
   * @return ssid
   */
  public String getSsid() {
    return ssid;
  }

  /**
   * 获取频率.
   * @return 频率
   */
  public int getFrequency2() {
    return frequency;
  }

  /**
   * 获取passwd.
   * @return passwd
   */
  public String getPassphrase() {
    return passphrase;
  }

  /**
   * Any timer expiry, whether for the group query, a create or a removal, is reported as a create
   * failure.
   */
  @Override
  public void onTimeout(String type, String message) {
    Logger2.error("GoImpl", "timeout, message: " + message);
    notifyCreateFailed();
  }

  /**
   * Continuation that removeGroupInternal runs after a removal result.
   */
  interface Task {
    void run();
  }

  static class SingletonHolder {
    static final GroupOwnerImpl instance = new GroupOwnerImpl();
  }

  /**
   * Registers for connectivity and P2P connection broadcasts for the life of the process, and
   * builds the timer with this instance as its timeout listener.
   */
  private GroupOwnerImpl() {
    Context context = AppContext.get();
    // Without a context, the constructor returns before any field below is set, so wifiManager,
    // p2pController, netReceiver and timer stay null.
    if (context == null) {
      Logger2.error("GoImpl", "get context is null, can't listen to net_conn_change");
      return;
    }
    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    p2pController = WifiP2pController2.getInstance();
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    netReceiver = new NetConnReceiver();
    netReceiver.setListener(this);
    context.registerReceiver(netReceiver, filter);
    // Passes the initial IDLE state through transit before any request runs.
    state.transit(this);
    timer = new GroupTimer(description(), this);
  }
}
