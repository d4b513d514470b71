/*
 * Drives Wi-Fi Direct groups for the accessory stack from one singleton that owns a handler thread
 * named p2pm. Public requests either queue a task in TaskScheduler or post straight to the
 * handler; a queued task comes back through enqueueTask to handleMessage. handleMessage stores the
 * operation's callback in a shared volatile field and calls WifiP2pManager with a small listener.
 * Framework events arrive from the WifiP2pController state tracker through the ApCallback methods
 * and are reposted to the same thread, where they update the entity list, the join count and the
 * GroupState. A ten-minute idle timer removes a created or connected group unless updateJoinCount
 * cancels it. initialize must succeed before tasks are queued, since it creates the channel and
 * the scheduler.
 */
package com.heytap.accessory.fastpaircore.wifip2p;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.bluetooth.NativeWifiBridge;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.wifip2p.db.WifiP2pEntity;
import com.heytap.accessory.fastpaircore.wifip2p.task.ConfigConnectTask;
import com.heytap.accessory.fastpaircore.wifip2p.task.ConnectTask;
import com.heytap.accessory.fastpaircore.wifip2p.task.CreateGroupTask;
import com.heytap.accessory.fastpaircore.wifip2p.task.GroupInfoTask;
import com.heytap.accessory.fastpaircore.wifip2p.task.PeerDiscoveryTask;
import com.heytap.accessory.fastpaircore.wifip2p.task.TaskScheduler;
import com.heytap.accessory.fastpaircore.wifip2p.task.WifiP2pTask;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Implements Handler.Callback, so every message sent to its own handler, whether from the task
 * queue or from the timers, is dispatched through handleMessage on the p2pm thread.
 */
public class WifiP2pController2 implements Handler.Callback, WifiP2pController.ApCallback, P2pStateHolder {

    /**
     * Receives the discovery state and the peer lists for the latest discovery task. Failure codes
     * are framework reasons plus 3000.
     */
    public interface DiscoveryCallback {

        void onDiscoveryStateChanged(boolean enabled);

        void onPeersFound(WifiP2pDeviceList peers);

        void onFailure(int code);

    }

    /**
     * Told the result of joining a group described by GroupInfo. onConnected receives the group
     * owner and the owner's address.
     */
    public interface ConnectCallback {

        void onConnected(WifiP2pDevice peer, InetAddress hostAddr);

        void onFailure(int code);

    }

    /**
     * Listener for a group this device forms. onGroupInfo carries the group's name, passphrase and
     * frequency once it exists, and onClientJoined reports each client that connects.
     */
    public interface GroupEventCallback {

        void onClientJoined(WifiP2pDevice peer);

        void onGroupInfo(GroupInfo info);

        void onFailure(int code);

    }

    /**
     * Used by cancelConnect. Framework failures reach onFailure with the same 3000 offset.
     */
    public interface ActionCallback {

        void onFailure(int code);

        void onSuccess();

    }

    /**
     * Receives the results of connectPc: clients seen in the group, the owner once connected, or a
     * failure code.
     */
    public interface PcConnectCallback {

        void onPcClientJoined(WifiP2pDevice peer);

        void onPcConnected(WifiP2pDevice peer, InetAddress hostAddr);

        void onFailure(int code);

    }

    /**
     * Told when a peer leaves or the group ends. addr and tag are both null when the whole group
     * has gone.
     */
    public interface GroupEntityCallback {

        void onEntityUpdated(String addr, String tag, int action);

    }

    /**
     * onSuccess comes from clearGroupState once the framework reports the group removed, not when
     * removeGroup is merely accepted.
     */
    public interface RemoveGroupCallback {

        void onFailure(int code);

        void onSuccess();

    }

    /**
     * hasHost is true when the list holds the group's clients, and false when it holds only the
     * owner or is empty.
     */
    public interface PeerListCallback {

        void onPeersListed(List<WifiP2pDevice> peers, boolean hasHost);

    }

    /**
     * Log tag, shared with the listener classes in this package.
     */
    static final String TAG = "P2pManager";

    /**
     * Idle-group timer. It is sent 600000 ms after a group forms, and sent at once when
     * updateJoinCount drops to zero; handling it queues a group removal.
     */
    private static final int MSG_GO_IDLE_TIMEOUT = 1;

    /**
     * enqueueTask uses a task's taskType as the message code. So each task type must equal the
     * constant whose case in handleMessage casts msg.obj to that task class.
     */
    private static final int MSG_P2P_CONNECT = 3;
    private static final int MSG_P2P_CREATE_GROUP = 5;
    private static final int MSG_P2P_REMOVE_GROUP = 6;
    private static final int MSG_P2P_DISCOVER_PEERS = 7;
    private static final int MSG_P2P_CONNECT_PC = 4;

    /**
     * Sent with no task attached, only to make the scheduler run its next task.
     */
    private static final int MSG_EXECUTE_NEXT_TASK = 2;
    /**
     * Sent 10000 ms after startTaskTimeout unless cancelTimeout removes it first.
     */
    private static final int MSG_TASK_TIME_OUT = 8;

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object.
     */
    private volatile static WifiP2pController2 instance;
    /**
     * Each field holds the callback of the most recent operation of its kind. A new task
     * overwrites its field, and clearCallbacks resets them all to null.
     */
    volatile RemoveGroupCallback removeGroupCallback;
    volatile ConnectCallback connectCallback;
    volatile GroupEventCallback groupEventCallback;
    volatile PcConnectCallback pcConnectCallback;
    volatile DiscoveryCallback discoveryCallback;
    /**
     * Told when entities are added to or dropped from the list; set from outside through
     * setEntityListener.
     */
    private volatile ApInfoCallback entityListener;

    private Handler handler;
    private P2pStateReceiver broadcastReceiver;
    private ApStateReceiver wifiStateReceiver;
    private WifiStateReceiver connectionReceiver;
    /**
     * Tracks the framework P2P state and feeds events back through the ApCallback methods; it is
     * also the channel listener.
     */
    private WifiP2pController stateTracker;
    private WifiP2pManager p2pManager;
    /**
     * Channel used by every WifiP2pManager call. It is null until initialize runs and is replaced
     * by each reinitChannel.
     */
    private WifiP2pManager.Channel p2pChannel;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private boolean cleanIdleEnabled = true;
    /**
     * Known peer entities. Copy-on-write, so loops can remove an entry while iterating a snapshot;
     * getEntities hands out this same list.
     */
    private CopyOnWriteArrayList<WifiP2pEntity> entities = new CopyOnWriteArrayList<WifiP2pEntity>();
    /**
     * Entity still waiting for a peer MAC. It is completed and stored in entities when a client
     * joins or the group connects, and then cleared.
     */
    private WifiP2pEntity pendingEntity;
    private volatile boolean initialized = false;
    private GroupEntityCallback groupEntityCallback;
    /**
     * Matched joins minus leaves, as counted by updateJoinCount. It is reset to zero whenever a
     * group forms, disconnects or is removed.
     */
    private volatile int joinedCount;
    private GroupState state = GroupState.IDLE;
    /**
     * Created by initialize; the queueing methods and handleMessage dereference it.
     */
    private TaskScheduler taskQueue;
    /**
     * wifiStateLock is notified when Wi-Fi turns on. Connect requests wait on it, and then on
     * wifiConnectLock, before queuing their task.
     */
    private final Object wifiStateLock = new Object();
    private final Object wifiConnectLock = new Object();
    /**
     * Last known Wi-Fi enabled state, taken from initialize or the broadcast. Connect requests
     * wait for Wi-Fi only when it is false.
     */
    private boolean wifiEnabled;
    private boolean wifiConnected;

    /**
     * Starts the p2pm thread and registers the three receivers with this handler, so their
     * broadcasts arrive on the same thread as every posted job and message. The state tracker is
     * built first because each receiver wraps it.
     */
    private WifiP2pController2() {
        HandlerThread handlerThread = new HandlerThread("p2pm");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), this);
        stateTracker = new WifiP2pController(this);
        connectionReceiver = new WifiStateReceiver(stateTracker);
        AppContext.getContext().registerReceiver(connectionReceiver,
                ApStateReceiver.createIntentFilter(), null, handler);
        wifiStateReceiver = new ApStateReceiver(stateTracker);
        AppContext.getContext().registerReceiver(wifiStateReceiver,
                ApStateReceiver.createIntentFilter(), null, handler);
        broadcastReceiver = new P2pStateReceiver(stateTracker);
        AppContext.getContext().registerReceiver(broadcastReceiver,
                P2pStateReceiver.createIntentFilter(), null, handler);
    }

    /**
     * The channel listener and WifiP2pManager listener results are delivered on the given looper,
     * which is the p2pm looper here. A null channel is only logged and returned as is.
     */
    private static WifiP2pManager.Channel initChannel(WifiP2pManager manager,
                                                      Context context,
                                                      Looper looper,
                                                      WifiP2pManager.ChannelListener listener) {
        WifiP2pManager.Channel channel = manager.initialize(context, looper, listener);
        Logger2.info(TAG, "EVENT_SND_P2P_INITIALIZE channel: " +
                (channel == null ? "null" : "nonNull"));
        return channel;
    }

    /**
     * The first call constructs the controller and starts its thread; every later call returns
     * that same instance.
     */
    public static WifiP2pController2 getInstance() {
        if (instance == null) {
            synchronized (WifiP2pController2.class) {
                if (instance == null) {
                    instance = new WifiP2pController2();
                }
            }
        }
        return instance;
    }

    /**
     * Callers pass the raw framework code here, before adding the 3000 offset they report to their
     * callbacks.
     */
    static void logFailure(int code, String message) {
        Logger2.error(TAG, message + ",code: " + code + " (" + getReason(code) + ")");
    }

    /**
     * Maps the WifiP2pManager failure codes 0 to 3 (ERROR, P2P_UNSUPPORTED, BUSY,
     * NO_SERVICE_REQUESTS) to text. Any other code yields an empty string.
     */
    private static String getReason(int code) {
        switch (code) {
            case 0:
                return "ERROR: Indicates that the operation failed due to an internal error.";
            case 1:
                return "P2P_UNSUPPORTED: Indicates that the operation failed because p2p is unsupported on the device.";
            case 2:
                return "BUSY: Indicates that the operation failed because the framework is busy and unable to service the request";
            case 3:
                return "NO_SERVICE_REQUESTS: Indicates that the discoverServices failed because no service requests are added. Use addServiceRequest to add a service";
            default:
                return "";
        }
    }

    /**
     * Fills the list from a group-info reply in one of three ways: the clients with hasHost true,
     * only the owner with hasHost false, or nothing with hasHost false. A group with two clients
     * gives those two and true. The last branch needs an empty list, which collectGroupPeers
     * always passes.
     */
    private static void collectGroupClients(List<WifiP2pDevice> list,
                                            PeerListCallback callback, WifiP2pGroup group) {
        if (group != null && group.getClientList() != null && group.getClientList().size() > 0) {
            for (WifiP2pDevice client : group.getClientList()) {
                list.add(client);
                Logger2.info(TAG, "client device" + LogMasker.mask(client.deviceAddress));
            }
            callback.onPeersListed(list, true);
        } else if (group != null && group.getOwner() != null) {
            list.add(group.getOwner());
            Logger2.info(TAG,
                    "group device" + LogMasker.mask(group.getOwner().deviceAddress) + "size: " + list.size());
            callback.onPeersListed(list, false);
        } else if (list.size() == 0) {
            callback.onPeersListed(list, false);
        }
    }

    /**
     * Delivers this device's P2P MAC as bytes. From Android Q it asks the framework asynchronously
     * and converts deviceAddress with HexUtils. Before Q it reads the hardware address of the p2p0
     * interface synchronously. An empty array means no answer: called before initialize, no device
     * returned, or no p2p0 interface.
     */
    @SuppressLint("MissingPermission")
    public void requestDeviceInfo(Consumer<byte[]> callback) throws SocketException {
        NetworkInterface networkInterface;
        byte[] oribyte;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger2.info(TAG, "EVENT_SND_WIFI_REQUEST_DEVICE_INFO");
            // wifiManager and p2pChannel are only set by initialize, so this guard catches calls
            // made too early.
            if ((wifiManager == null) || (p2pChannel == null)) {
                Logger2.warn(TAG, "should invoke init() first" +
                        ", manager: " + (wifiManager != null ? "valid" : "invalid") +
                        ", channel: " + (p2pChannel != null ? "valid" : "invalid"));
                callback.accept(new byte[0]);
                return;
            }

            // This listener runs on the channel's looper, the p2pm thread, not on the caller's
            // thread.
            p2pManager.requestDeviceInfo(p2pChannel, (wifiP2pDevice) -> {
                Logger2.info(TAG, "EVENT_RCV_WIFI_REQUEST_DEVICE_INFO");
                byte[] result = Optional.ofNullable(wifiP2pDevice)
                        .map(WifiP2pController2::encodeDeviceAddress).orElse(new byte[0]);
                callback.accept(result);
            });
        } else {
            Logger2.info(TAG, "EVENT_SND_WIFI_GET_HW_ADDRESS");
            networkInterface = NetworkInterface.getByName("p2p0");
            oribyte = networkInterface != null ? networkInterface.getHardwareAddress() : new byte[0];
            callback.accept(oribyte);
        }
    }

    private static byte[] encodeDeviceAddress(WifiP2pDevice device) {
        return HexUtils.macToBytes(device.deviceAddress);
    }

    /**
     * Each ApCallback event is reposted to the handler. So callback fields and entity state are
     * touched from the p2pm thread, in arrival order.
     */
    @Override
    public void onPeersDiscoveryEnabled(boolean isDiscovering) {
        handler.post(() -> dispatchDiscovery(isDiscovering));
    }

    /**
     * Drops the event when no discovery callback is set, as happens after a discovery failure
     * cleared it. An exception from the callback is printed so the thread keeps running.
     */
    private void dispatchDiscovery(boolean isDiscovering) {
        Logger2.info(TAG, "discovery enable " + isDiscovering);
        if (discoveryCallback == null) {
            Logger2.warn(TAG, "Discovery Listener is Empty.");
            return;
        }
        try {
            discoveryCallback.onDiscoveryStateChanged(isDiscovering);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        handler.post(() -> notifyPeersChanged(peers));
    }

    /**
     * Same guard as dispatchDiscovery: peer lists are dropped unless a discovery callback is set.
     */
    private void notifyPeersChanged(WifiP2pDeviceList deviceList) {
        if (discoveryCallback == null) {
            Logger2.warn(TAG, "Discovery Listener is Empty.");
            return;
        }
        try {
            discoveryCallback.onPeersFound(deviceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGroupCreated(WifiP2pInfo info,
                               WifiP2pGroup group) {
        handler.post(() -> handleGroupCreated(group));
    }

    /**
     * For a group this device formed, restarts join counting and the idle timer. It then reports
     * the group's name, passphrase and frequency, and any clients already present.
     */
    private void handleGroupCreated(WifiP2pGroup group) {
        joinedCount = 0;
        Logger2.debug(TAG, "clean idle group after 600000");
        GroupState.GP_CREATED_COUNTDOWN.applyTo(this);
        // 600000 ms is ten minutes. If no join cancels the timer, handleMessage queues removal of
        // the group.
        handler.sendEmptyMessageDelayed(MSG_GO_IDLE_TIMEOUT, 600000L);
        if (groupEventCallback != null) {
            GroupInfo groupInfo = new GroupInfo();
            // The name and passphrase become bytes in the platform default charset; handleMessage
            // turns them back with new String when creating or joining a group.
            groupInfo.ssid = group.getNetworkName().getBytes();
            groupInfo.passphrase = group.getPassphrase().getBytes();
            // getFrequency is public from Q. Below Q the hidden method is tried by reflection, and
            // any failure leaves the frequency at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                groupInfo.frequency = group.getFrequency();
            } else {
                try {
                    groupInfo.frequency = (Integer) WifiP2pGroup.class.getDeclaredMethod("getFrequency").invoke(group);
                } catch (Exception e) {
                    groupInfo.frequency = 0;
                }
            }
            try {
                groupEventCallback.onGroupInfo(groupInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clients already in the group at creation are reported one at a time through
        // onPcClientJoined.
        if (pcConnectCallback != null) {
            Collection<WifiP2pDevice> clientList = group.getClientList();
            if (clientList != null) {
                for (WifiP2pDevice client : clientList) {
                    pcConnectCallback.onPcClientJoined(client);
                }
            }
        }
    }

    @Override
    public void onGroupConnected(WifiP2pInfo info,
                                 WifiP2pGroup group) {
        handler.post(() -> handleGroupConnected(group, info));
    }

    /**
     * Handles joining a group as a client. It restarts the idle timer, stores the pending entity
     * with the owner's MAC and address, then notifies one listener: connectCallback if set,
     * otherwise pcConnectCallback.
     */
    private void handleGroupConnected(WifiP2pGroup group, WifiP2pInfo info) {
        joinedCount = 0;
        Logger2.debug(TAG, "clean idle group after 600000");
        GroupState.GP_CONNECTED_COUNTDOWN.applyTo(this);
        handler.sendEmptyMessageDelayed(MSG_GO_IDLE_TIMEOUT, 600000L);
        if (connectCallback != null || pcConnectCallback != null) {
            WifiP2pDevice owner = group.getOwner();
            // Without an owner the join cannot be reported. Code 3000 is the offset applied to
            // reason 0, and only the first non-null callback hears of it.
            if (owner == null) {
                Logger2.error(TAG, "owner is null");
                if (connectCallback != null) {
                    try {
                        connectCallback.onFailure(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (pcConnectCallback != null) {
                    try {
                        pcConnectCallback.onFailure(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            WifiP2pEntity entity = pendingEntity;
            if (entity != null) {
                entity.p2pMac = owner.deviceAddress;
                // InetAddress.toString gives the host-name/address form with a slash, and this
                // string is what updateJoinCount later returns.
                entity.ip = info.groupOwnerAddress.toString();
                // addIfAbsent skips an entry equal to one already listed, as when saveEntity has
                // already added this same pending object.
                entities.addIfAbsent(entity);
                Logger2.info(TAG, "add entity " + LogMasker.mask(entity.tag));
                if (entityListener != null) {
                    entityListener.onApInfoChanged(entity.tag, 2, 1);
                }
                // Clearing it stops a later join or connect event from writing another MAC into
                // the same entity.
                pendingEntity = null;
            }
            if (connectCallback != null) {
                try {
                    connectCallback.onConnected(owner, info.groupOwnerAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (pcConnectCallback != null) {
                try {
                    pcConnectCallback.onPcConnected(owner, info.groupOwnerAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPeerConnectionChanged(WifiP2pDevice device,
                                        boolean isConnected) {
        handler.post(() -> handleClientChanged(isConnected, device));
    }

    /**
     * On a join, notifies groupEventCallback if set, otherwise pcConnectCallback. With neither
     * set, the event is ignored and the pending entity stays pending. On a leave, it drops the
     * first entity whose p2pMac matches, but only when entityListener is set. It always tells
     * groupEntityCallback the address, with the removed tag or null.
     */
    private void handleClientChanged(boolean isConnected, WifiP2pDevice device) {
        String removedTag = null;
        if (isConnected) {
            if (groupEventCallback != null) {
                try {
                    groupEventCallback.onClientJoined(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (pcConnectCallback == null) {
                    Logger2.info(TAG, "ignore clientChanged");
                    return;
                }
                try {
                    pcConnectCallback.onPcClientJoined(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            WifiP2pEntity entity = pendingEntity;
            if (entity != null) {
                entity.p2pMac = device.deviceAddress;
                entities.addIfAbsent(entity);
                Logger2.info(TAG, "add entity " + LogMasker.mask(entity.tag));
                if (entityListener != null) {
                    entityListener.onApInfoChanged(entity.tag, 2, 1);
                }
                pendingEntity = null;
            }
        } else {
            String deviceAddress = device.deviceAddress;
            if (entityListener != null) {
                // Removing inside the loop is allowed because the copy-on-write iterator walks a
                // snapshot; the break stops after the first match.
                for (WifiP2pEntity entity : entities) {
                    if (entity.p2pMac.equals(deviceAddress)) {
                        entityListener.onApInfoChanged(entity.tag, 1, 2);
                        removedTag = entity.tag;
                        Logger2.info(TAG, "remove entity " + LogMasker.mask(entity.tag));
                        entities.remove(entity);
                        break;
                    }
                }
            }
            if (groupEntityCallback != null) {
                groupEntityCallback.onEntityUpdated(deviceAddress, removedTag, 2);
            }
        }
    }

    @Override
    public void onDisconnected(final int reason) {
        handler.post(() -> handleDisconnected(reason));
    }

    /**
     * Tears down all per-group state when the connection drops. It cancels the idle timer, reports
     * each entity with the framework reason, clears the list and the pending entity, and zeroes
     * the join count. clearGroupState does the same with 2 in place of the reason and also reports
     * success.
     */
    private void handleDisconnected(int reason) {
        GroupState.GP_DISCONNECTED.applyTo(this);
        // Otherwise the idle timer could still fire later and queue removal of a group that is
        // already gone.
        handler.removeMessages(MSG_GO_IDLE_TIMEOUT);
        if (entityListener != null && entities != null) {
            for (WifiP2pEntity entity : entities) {
                entityListener.onApInfoChanged(entity.tag, 1, reason);
            }
        }
        if (groupEntityCallback != null) {
            groupEntityCallback.onEntityUpdated(null, null, 2);
        }
        if (entities != null) {
            Logger2.debug(TAG, "onDisconnected, clear p2p entity map");
            entities.clear();
        }
        pendingEntity = null;
        joinedCount = 0;
    }

    @Override
    public void onChannelDisconnected() {
    }

    /**
     * Runs clearGroupState on the p2pm thread.
     */
    @Override
    public void onGroupRemoved() {
        handler.post(this::clearGroupState);
    }

    /**
     * When P2P turns off, the old channel is closed and a fresh one is made.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        if (!enabled) {
            reinitChannel();
        }
    }

    /**
     * Stores the state for later connect requests. On enable it wakes threads blocked in
     * waitForWifiState and rebuilds the channel.
     */
    @Override
    public void onWifiStateChanged(boolean enabled) {
        wifiEnabled = enabled;
        Logger2.info(TAG, "receive wifi enable broadcast, wifi is " + enabled);
        if (enabled) {
            synchronized (wifiStateLock) {
                wifiStateLock.notifyAll();
            }
            reinitChannel();
        }
    }

    /**
     * Final step of a group removal. It resets state and entities like handleDisconnected, then
     * reports success to removeGroupCallback, which is how queued removals learn they finished.
     */
    private void clearGroupState() {
        GroupState.GP_REMOVED.applyTo(this);
        handler.removeMessages(MSG_GO_IDLE_TIMEOUT);
        if (entityListener != null && entities != null) {
            for (WifiP2pEntity entity : entities) {
                entityListener.onApInfoChanged(entity.tag, 1, 2);
            }
        }
        if (groupEntityCallback != null) {
            groupEntityCallback.onEntityUpdated(null, null, 2);
        }
        if (entities != null) {
            Logger2.debug(TAG, "onGroupRemoved, clear p2p entity map");
            entities.clear();
        }
        pendingEntity = null;
        joinedCount = 0;

        if (removeGroupCallback != null) {
            try {
                removeGroupCallback.onSuccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the system services, the channel and the task queue once; later calls return at
     * once. A missing service, or Wi-Fi being off, throws WifiP2pException and leaves initialized
     * false, so the call can be retried. connect, createGroup, connectPc, queueDiscovery and
     * queueRemoveGroup all use taskQueue, so they need a prior successful call.
     */
    public void initialize() throws WifiP2pException {
        synchronized (this) {
            if (initialized) {
                return;
            }

            p2pManager = (WifiP2pManager) AppContext.getContext()
                    .getSystemService(Context.WIFI_P2P_SERVICE);
            if (p2pManager == null) {
                throw new WifiP2pException("wifi p2p service not supported");
            }

            wifiManager = (WifiManager) AppContext.getContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                throw new WifiP2pException("wifi service not supported");
            }

            telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                throw new WifiP2pException("phone service not supported");
            }

            if (!isWifiEnabled()) {
                throw new WifiP2pException("wifi is not enabled");
            }

            reinitChannel();
            initialized = true;

            // wifiEnabled starts from the current Wi-Fi state; onWifiStateChanged keeps it updated
            // afterwards.
            int state = wifiManager.getWifiState();
            Logger2.info(TAG, "EVENT_SND_GET_WIFI_STATE state: " + state);
            wifiEnabled = state == WifiManager.WIFI_STATE_ENABLED;
            taskQueue = new TaskScheduler();
        }
    }

    /**
     * Closes the previous channel before opening a new one on the p2pm looper, with the state
     * tracker as channel listener. Needs p2pManager, which initialize sets.
     */
    private void reinitChannel() {
        if (p2pChannel != null) {
            p2pChannel.close();
        }
        p2pChannel = initChannel(p2pManager,
                AppContext.getContext(), handler.getLooper(), stateTracker);
    }

    /**
     * Cancels the pending task timeout; pairs with startTaskTimeout.
     */
    public void cancelTimeout() {
        handler.removeMessages(MSG_TASK_TIME_OUT);
    }

    /**
     * If no cancelTimeout arrives within 10000 ms, handleMessage moves the queue on to its next
     * task.
     */
    public void startTaskTimeout() {
        handler.sendEmptyMessageDelayed(MSG_TASK_TIME_OUT, 10000L);
    }

    /**
     * The reply is delivered on the p2pm looper, which the channel was created on.
     */
    public void requestConnectionInfo(WifiP2pManager.ConnectionInfoListener listener) {
        Logger2.info(TAG, "EVENT_SND_P2P_REQUEST_CONNECT_INFO");
        p2pManager.requestConnectionInfo(p2pChannel, listener);
    }

    public void requestGroupInfo(WifiP2pManager.GroupInfoListener listener) {
        Logger2.info(TAG, "EVENT_SND_P2P_REQUEST_GROUP_INFO");
        p2pManager.requestGroupInfo(p2pChannel, listener);
    }

    /**
     * The native bridge call runs on the caller's thread, not on p2pm.
     */
    public void setNfcTriggered(boolean enable) {
        Logger2.info(TAG, "EVENT_SND_WIFI_NATIVE_SET_NFC_TRIGGERED enable: " + enable);
        NativeWifiBridge.getInstance().setNfcTriggered(enable);
    }

    public void saveExternalPeerAddress(String p2pMac) {
        Logger2.info(TAG, "EVENT_SND_WIFI_NATIVE_SAVE_EXTERNAL_PEER_ADDRESS address: "
                + LogMasker.mask(p2pMac));
        NativeWifiBridge.getInstance().saveExternalPeerAddress(p2pMac);
    }

    /**
     * Private and reached only through postAutonomousGo, so the native call runs on the p2pm
     * thread.
     */
    private void setAutonomousGo(boolean enable, int frequency, String macAddress) {
        Logger2.info(TAG, "EVENT_SND_WIFI_NATIVE_SET_PC_AUTONOMOUS_GO enable: " + enable);
        NativeWifiBridge.getInstance().setPcAutonomousGo(enable, frequency, macAddress);
    }

    /**
     * Calls a vendor WifiManager method by reflection when it exists. Any failure, including the
     * class not being present, is logged as not supported and otherwise ignored.
     */
    public void setRemoveHeIeFromProbeRequest(boolean value) {
        try {
            Logger2.info(TAG, "EVENT_SND_WIFI_REMOVE_HEIE_FROM_PROBE_REQUEST remove: " + value);
            Class<?>[] argsClass = {Context.class};
            Object[] args = {AppContext.getContext()};
            Class<?> oplusWifiManager = Class.forName("android.net.wifi.OplusWifiManager");
            Constructor<?> oplusWifiManagerConstructor = oplusWifiManager.getConstructor(argsClass);
            oplusWifiManagerConstructor.setAccessible(true);
            Object owm =  oplusWifiManagerConstructor.newInstance(args);
            oplusWifiManager.getMethod("removeHeIeFromProbeRequest", boolean.class)
                    .invoke(owm, value);
        } catch (Exception e) {
            Logger2.info(TAG, "removeHeIeFromProbeRequest is not supported");
        }
    }

    /**
     * Asks WifiManager directly instead of reading the cached wifiEnabled.
     */
    private boolean isWifiEnabled() {
        synchronized (this) {
            boolean enabled = wifiManager.isWifiEnabled();
            Logger2.info(TAG, "EVENT_SND_IS_WIFI_ENABLED enabled: " + enabled);
            return enabled;
        }
    }

    /**
     * Blocks the caller up to 2000 ms for the Wi-Fi enabled notification. Then, while
     * wifiConnected is false, it waits up to another 2000 ms on wifiConnectLock, so up to 4000 ms
     * in all. A notifyAll sent before the wait begins is not seen, and the wait then runs its full
     * time. It returns either way, and callers queue their task afterwards whatever the Wi-Fi
     * state.
     */
    private void waitForWifiState() {
        try {
            synchronized (wifiStateLock) {
                Logger2.info(TAG, "wifi state lock, wait for 2000ms");
                wifiStateLock.wait(2000L);
                Logger2.info(TAG, "wifi state unLock");
                if (!wifiConnected) {
                    synchronized (wifiConnectLock) {
                        Logger2.info(TAG, "wifi connection lock, wait for 2000ms");
                        wifiConnectLock.wait(2000L);
                        Logger2.info(TAG, "wifi connection unLock");
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a join that uses the caller's WifiP2pConfig. When Wi-Fi was off it first waits in
     * waitForWifiState, so this call can block up to 4000 ms.
     */
    public void connectPc(WifiP2pConfig config, String ssid, String psk,
                              String macAddress, PcConnectCallback callback) {
        if (!wifiEnabled) {
            setWifiConnected(false);
            waitForWifiState();
        }
        ConfigConnectTask task = new ConfigConnectTask(config, ssid, psk, macAddress, callback);
        taskQueue.addTask(task);
    }

    /**
     * Queues creation of the group described by groupInfo, with the same wait when Wi-Fi is off.
     */
    @SuppressLint("MissingPermission")
    public void createGroup(GroupInfo groupInfo, String ssid, String psk,
                            String macAddress, GroupEventCallback callback) {
        if (!wifiEnabled) {
            setWifiConnected(false);
            waitForWifiState();
        }
        GroupInfoTask task = new GroupInfoTask(groupInfo, ssid, psk, macAddress, callback);
        taskQueue.addTask(task);
    }

    /**
     * Queues a join to the group in groupInfo; handleMessage builds the config from its ssid,
     * passphrase and frequency.
     */
    @SuppressLint("MissingPermission")
    public void connect(GroupInfo groupInfo, String ssid, String psk,
                        String macAddress, ConnectCallback callback) {
        if (!wifiEnabled) {
            setWifiConnected(false);
            waitForWifiState();
        }
        ConnectTask task = new ConnectTask(groupInfo, ssid, psk, macAddress, callback);
        taskQueue.addTask(task);
    }

    /**
     * Posts to the p2pm thread and returns at once.
     */
    public void cancelConnect(ActionCallback callback) {
        handler.post(() -> cancelConnectInternal(callback));
    }

    /**
     * The result arrives on the p2pm looper. The callback is called directly, with framework
     * failures offset by 3000.
     */
    private void cancelConnectInternal(ActionCallback callback) {
        Logger2.info(TAG, "EVENT_SND_P2P_CANCEL_CONNECT");
        p2pManager.cancelConnect(p2pChannel, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
                Logger2.info(TAG, "cancelConnect onSuccess ");
                callback.onSuccess();
            }

            @Override
            public void onFailure(int reason) {
                logFailure(reason, "cancelConnect onFailure ");
                callback.onFailure(reason + 3000);
            }
        });
    }


    public void setEntityListener(ApInfoCallback entityListener) {
        this.entityListener = entityListener;
    }

    public void setGroupEntityCallback(GroupEntityCallback groupEntityCallback) {
        this.groupEntityCallback = groupEntityCallback;
    }

    /**
     * Posts to the p2pm thread and returns at once.
     */
    public void stopDiscovery(DiscoveryCallback callback) {
        handler.post(() -> stopDiscoveryInternal(callback));
    }

    /**
     * Installs the given callback as the discovery callback before stopping, so the following
     * state change is reported to it. On failure it reports the code and clears the callback.
     */
    private void stopDiscoveryInternal(DiscoveryCallback callback) {
        discoveryCallback = callback;
        stateTracker.setStatus(6);
        WifiP2pManager.ActionListener actionListener = new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger2.debug(TAG, "stopPeerDiscovery onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                logFailure(reason, "stopPeerDiscovery onFailure ");
                try {
                    discoveryCallback.onFailure(reason + 3000);
                    discoveryCallback = null;
                } catch (Exception e) {
                    Logger2.info(TAG, e.toString());
                }
            }
        };

        Logger2.info(TAG, "EVENT_SND_P2P_STOP_DISCOVER_PEERS");
        p2pManager.stopPeerDiscovery(p2pChannel, actionListener);
    }

    /**
     * Country code from the mobile network; telephonyManager is set by initialize.
     */
    public String getCountryIso() {
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * Returns the frequency of the current Wi-Fi link, or 0 unless association has completed.
     */
    public int getConnectedFrequency() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
            return info.getFrequency();
        }
        return 0;
    }

    /**
     * Discovery runs as a queued task; handleMessage installs the callback and starts
     * discoverPeers.
     */
    public void queueDiscovery(DiscoveryCallback callback) {
        PeerDiscoveryTask task = new PeerDiscoveryTask(callback);
        taskQueue.addTask(task);
    }

    /**
     * synchronized guards only the posting; the work itself runs on the p2pm thread.
     */
    public synchronized void postCollectGroupPeers(PeerListCallback callback) {
        handler.post(() -> collectGroupPeers(callback));
    }

    /**
     * With Wi-Fi off, returns an empty list with hasHost false at once. Otherwise
     * collectGroupClients sorts the group-info reply.
     */
    private void collectGroupPeers(PeerListCallback callback) {
        List<WifiP2pDevice> list = new ArrayList<WifiP2pDevice>();
        if (!isWifiEnabled()) {
            callback.onPeersListed(list, false);
        } else {
            requestGroupInfo(group -> collectGroupClients(list, callback, group));
        }
    }

    /**
     * Entry point for the scheduler. A null task only triggers executeNext; any other task is sent
     * with its taskType as the message code, so handleMessage can pick the matching case.
     */
    public void enqueueTask(WifiP2pTask task) {
        if (task == null) {
            Logger2.info(TAG, "task is null , execute task");
            handler.sendEmptyMessage(MSG_EXECUTE_NEXT_TASK);
        } else {
            Message message = Message.obtain();
            message.obj = task;
            message.what = task.taskType;
            handler.sendMessage(message);
        }
    }

    /**
     * Marks the group for removal at once, then queues the task. The remove-group case of
     * handleMessage, which casts the task to CreateGroupTask, stores the callback and calls
     * removeGroup.
     */
    public void queueRemoveGroup(RemoveGroupCallback callback) {
        GroupState.REMOVE_GP_NOW.applyTo(this);
        CreateGroupTask task = new CreateGroupTask(callback);
        taskQueue.addTask(task);
    }

    /**
     * Used by the idle timer. It queues a removal whose callback only logs the result and clears
     * removeGroupCallback.
     */
    private void removeGroupInternal() {
        Logger2.info(TAG, "removeGroup");
        queueRemoveGroup(new RemoveGroupCallback() {
            @Override
            public void onSuccess() {
                Logger2.info(TAG, "removeGroup successfully");
                removeGroupCallback = null;
            }

            @Override
            public void onFailure(int reason) {
                logFailure(reason, "removeGroup failed");
                removeGroupCallback = null;
            }
        });
    }

    public void postClearCallbacks() {
        handler.post(this::clearCallbacks);
    }

    /**
     * Drops every operation callback on the p2pm thread, so events handled after this reach no
     * operation listener.
     */
    private void clearCallbacks() {
        groupEventCallback = null;
        removeGroupCallback = null;
        connectCallback = null;
        discoveryCallback = null;
        pcConnectCallback = null;
    }

    public void postSaveEntity(String tag, String bleMac, String p2pMac,
                               String deviceId) {
        handler.post(() -> saveEntity(tag, bleMac, p2pMac, deviceId));
    }

    /**
     * Replaces the first entity with the same deviceId with a new pending entity holding all four
     * values, and adds it to the list at once. The connect or join handler later fills in its
     * p2pMac and, on connect, its ip.
     */
    private void saveEntity(String tag, String bleMac, String p2pMac,
                            String deviceId) {
        for (WifiP2pEntity entity : entities) {
            if (entity.deviceId != null && entity.deviceId.equals(deviceId)) {
                entities.remove(entity);
                break;
            }
        }
        pendingEntity = new WifiP2pEntity();
        pendingEntity.tag = tag;
        pendingEntity.bleMac = bleMac;
        pendingEntity.deviceId = deviceId;
        pendingEntity.p2pMac = p2pMac;
        Logger2.info(TAG, "wifi entity : tag " + tag + " blemac : " + bleMac +
                " p2pmac : " + p2pMac + " deviceid : " + deviceId);
        entities.add(pendingEntity);
    }

    public void postAttachGroupEventCallback(String bleMac, String deviceId, String tag,
                                             GroupEventCallback callback) {
        handler.post(() -> attachGroupEventCallback(tag, bleMac, deviceId, callback));
    }

    /**
     * The pending entity is posted rather than set here, so it is set on a later turn of the
     * handler; the callback is installed now.
     */
    private void attachGroupEventCallback(String tag, String bleMac, String deviceId,
                                          GroupEventCallback callback) {
        postPendingEntity(tag, bleMac, deviceId);
        groupEventCallback = callback;
    }

    public void postPendingEntity(String tag, String bleMac,
                                  String deviceId) {
        handler.post(() -> setPendingEntity(tag, bleMac, deviceId));
    }

    /**
     * Starts a fresh pending entity without a MAC, replacing any earlier one that never saw a
     * join.
     */
    private void setPendingEntity(String tag, String bleMac,
                                  String deviceId) {
        pendingEntity = new WifiP2pEntity();
        pendingEntity.tag = tag;
        pendingEntity.bleMac = bleMac;
        pendingEntity.deviceId = deviceId;
    }

    /**
     * Blocks until the tracker reports P2P on, unless called on the p2pm thread. The receivers
     * deliver on that thread, so there it only logs the current state. A wait that ends with P2P
     * still off is logged, and the caller continues anyway.
     */
    public void waitP2pOn() {
        long id0 = Thread.currentThread().getId();
        long id1 = handler.getLooper().getThread().getId();
        if (id0 != id1) {
            if (!stateTracker.waitForP2pEnabled()) {
                Logger2.error(TAG, "waitP2pOn & P2p Disabled, but have a try");
            }
        } else {
            Logger2.info(TAG, "waitP2pOn & Run in p2pm-Thread, query P2pState: " +
                    stateTracker.p2pEnabled.get());
        }
    }

    /**
     * Turns the asynchronous requestDeviceInfo into a blocking call that waits up to 2000 ms and
     * returns the MAC string. It returns null if no answer came in time or a SocketException was
     * thrown. The done flag is checked again under the lock, so an answer that lands before wait
     * begins is not missed. From Q the answer is delivered on the p2pm thread, so a call made from
     * that thread waits the full 2000 ms and returns null.
     */
    public String queryDeviceId() {
        final String[] dst = {null};
        final Object lock = new Object();
        final AtomicBoolean done = new AtomicBoolean(false);

        try {
            requestDeviceInfo((data) -> {
                    Logger2.info(TAG, "queryP2p: " + LogMasker.maskBytes(data));
                    dst[0] = HexUtils.bytesToMac(data);
                    done.set(true);
                    synchronized (lock) {
                        lock.notify();
                    }
            });
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (!done.get()) {
            synchronized (lock) {
                if (!done.get()) {
                    try {
                        lock.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dst[0];
    }

    /**
     * The only writer of wifiConnected; in this class it is always given false before a wait.
     */
    private void setWifiConnected(boolean connected) {
        wifiConnected = connected;
        Logger2.info(TAG, "wifi connection change to " + connected);
    }

    /**
     * Returns the live list rather than a copy, so callers see and change the same entries.
     */
    public CopyOnWriteArrayList<WifiP2pEntity> getEntities() {
        return entities;
    }

    /**
     * Posts the native autonomous-GO setting to the p2pm thread.
     */
    public void postAutonomousGo(boolean enable, int frequency, String macAddress) {
        handler.post(() -> setAutonomousGo(enable, frequency, macAddress));
    }

    /**
     * Counts joins and leaves for the entity whose deviceId equals the bleMac argument, and
     * returns that entity's ip. It returns an empty string when nothing matches or the list is
     * empty. A join cancels the idle timer; when a matched update leaves the count at zero or
     * below, the timer message is sent at once. Two joins then two leaves go 1, 2, 1, 0, and the
     * last step queues group removal.
     */
    public synchronized String updateJoinCount(String bleMac, boolean plus) {
        Logger2.debug(TAG, "update counting device id:" + LogMasker.mask(bleMac) + plus);
        if (entities != null && !entities.isEmpty()) {
            String ip = "";
            boolean match = false;
            for (WifiP2pEntity entity : entities) {
                Logger2.info(TAG, "get wifiP2p entity " + LogMasker.mask(entity.tag) + " "
                        + LogMasker.mask(entity.bleMac) + " " + LogMasker.mask(entity.p2pMac)
                        + " " + LogMasker.mask(entity.deviceId) );
                // Entities without a deviceId are skipped, and only the first match is counted.
                if (TextUtils.isEmpty(entity.deviceId) || !entity.deviceId.equals(bleMac)) {
                    continue;
                }
                Logger2.debug(TAG, "get deviceId: " + LogMasker.mask(entity.deviceId));
                match = true;
                if (plus) {
                    joinedCount += 1;
                    Logger2.debug(TAG, "remove msg clean idle group");
                    GroupState.CANCEL_COUNTDOWN.applyTo(this);
                    handler.removeMessages(MSG_GO_IDLE_TIMEOUT);
                } else {
                    joinedCount -= 1;
                }
                ip = entity.ip;
                break;
            }

            Logger2.debug(TAG, "joined counting " + joinedCount);
            if (match && joinedCount <= 0) {
                Logger2.debug(TAG, "clean idle group");
                GroupState.RESUME_COUNTDOWN.applyTo(this);
                handler.sendEmptyMessage(MSG_GO_IDLE_TIMEOUT);
            }

            return ip;
        }

        Logger2.debug(TAG, "cp2p is empty");
        return "";
    }

    /**
     * Runs every message sent to this handler, on the p2pm thread, and always reports it handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GO_IDLE_TIMEOUT: {
                // The removal is posted rather than run inline, and it goes through the task queue
                // like any other removal.
                if (cleanIdleEnabled) {
                    handler.post(this::removeGroupInternal);
                } else {
                    Logger2.debug(TAG, "cleanIdleGroup is not enabled");
                }
                break;
            }
            case MSG_EXECUTE_NEXT_TASK: {
                taskQueue.executeNext();
                break;
            }
            case MSG_TASK_TIME_OUT: {
                Logger2.info(TAG, "timeout occurs, try to execute next task");
                // Forces the queue on: status is reset to 0 before executeNext runs.
                taskQueue.status = 0;
                taskQueue.executeNext();
                break;
            }
            case MSG_P2P_CREATE_GROUP: {
                GroupInfoTask task = (GroupInfoTask) msg.obj;
                GroupInfo groupInfo = task.peer;
                String groupName = task.networkName;
                String groupPwd = task.passphrase;
                String p2pMac = task.macAddress;
                GroupEventCallback callback = task.callback;
                // The pending entity is posted, so it is set after this message finishes but
                // before any event that the create request leads to is handled.
                postPendingEntity(p2pMac, groupName, groupPwd);
                groupEventCallback = callback;
                WifiP2pManager.ActionListener actionListener = new CreateGroupListener(this);
                try {
                    stateTracker.setStatus(1);
                    Logger2.info(TAG, "EVENT_SND_P2P_CREATE_GROUP");
                    Logger2.info(TAG, "createGroup " + LogMasker.mask(new String(groupInfo.ssid)) +
                            " frequency:" + groupInfo.frequency);
                    // From Q the public WifiP2pConfig.Builder is used. Below Q the same builder
                    // calls are made by reflection, and a reflection failure reports 110. Any
                    // other exception reports 2010 through the outer catch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        p2pManager.createGroup(p2pChannel,
                                new WifiP2pConfig.Builder()
                                        .setNetworkName(new String(groupInfo.ssid))
                                        .setPassphrase(new String(groupInfo.passphrase))
                                        .setGroupOperatingFrequency(groupInfo.frequency)
                                        .enablePersistentMode(false)
                                        .build(),
                                actionListener);
                    } else {
                        try {
                            Class<?> buildClass =
                                    Class.forName("android.net.wifi.p2p.WifiP2pConfig$Builder");
                            Object builder = buildClass.newInstance();

                            Object temp = builder.getClass()
                                    .getMethod("setNetworkName", String.class)
                                    .invoke(builder, new String(groupInfo.ssid));
                            temp = temp.getClass()
                                    .getMethod("setPassphrase", String.class)
                                    .invoke(temp, new String(groupInfo.passphrase));
                            temp = temp.getClass()
                                    .getMethod("setGroupOperatingFrequency", int.class)
                                    .invoke(temp, groupInfo.frequency);
                            temp = temp.getClass()
                                    .getMethod("enablePersistentMode", boolean.class)
                                    .invoke(temp, false);
                            WifiP2pConfig config = (WifiP2pConfig) temp.getClass()
                                    .getMethod("build").invoke(temp);

                            p2pManager.getClass()
                                    .getMethod("createGroup",
                                            WifiP2pManager.Channel.class,
                                            WifiP2pConfig.class,
                                            WifiP2pManager.ActionListener.class)
                                    .invoke(p2pManager, p2pChannel, config, actionListener);
                        } catch (Exception e) {
                            try {
                                groupEventCallback.onFailure(110);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        groupEventCallback.onFailure(2010);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                break;
            }
            case MSG_P2P_REMOVE_GROUP: {
                CreateGroupTask task = (CreateGroupTask) msg.obj;
                // Kept so that clearGroupState can report success, or RemoveGroupListener the
                // failure.
                removeGroupCallback = task.callback;
                stateTracker.setStatus(3);
                WifiP2pManager.ActionListener actionListener
                        = new RemoveGroupListener(this);
                Logger2.info(TAG, "EVENT_SND_P2P_REMOVE_GROUP");
                p2pManager.removeGroup(p2pChannel, actionListener);
                break;
            }
            case MSG_P2P_CONNECT: {
                ConnectTask task = (ConnectTask) msg.obj;
                GroupInfo groupInfo = task.peer;
                String groupName = task.ssid;
                String groupPwd = task.passphrase;
                String p2pMac = task.macAddress;
                ConnectCallback callback = task.callback;
                postPendingEntity(p2pMac, groupName, groupPwd);
                connectCallback = callback;
                WifiP2pManager.ActionListener actionListener = new ConnectListener(this);
                try {
                    Logger2.info(TAG, "EVENT_SND_P2P_CONNECT");
                    Logger2.info(TAG, "connect " + LogMasker.mask(new String(groupInfo.ssid)) +
                            " frequency:" + groupInfo.frequency);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        WifiP2pConfig config = new WifiP2pConfig.Builder()
                                .setNetworkName(new String(groupInfo.ssid))
                                .setPassphrase(new String(groupInfo.passphrase))
                                .setGroupOperatingFrequency(groupInfo.frequency)
                                .enablePersistentMode(false)
                                .build();
                        // The status is set only after the config is built, so a builder failure
                        // leaves it unchanged.
                        stateTracker.setStatus(2);
                        p2pManager.connect(p2pChannel, config, actionListener);
                    } else {
                        try {
                            Class<?> buildClass =
                                    Class.forName("android.net.wifi.p2p.WifiP2pConfig$Builder");
                            Object builder = buildClass.newInstance();

                            Object temp = builder.getClass()
                                    .getMethod("setNetworkName", String.class)
                                    .invoke(builder, new String(groupInfo.ssid));
                            temp = temp.getClass()
                                    .getMethod("setPassphrase", String.class)
                                    .invoke(temp, new String(groupInfo.passphrase));
                            temp = temp.getClass()
                                    .getMethod("setGroupOperatingFrequency", int.class)
                                    .invoke(temp, groupInfo.frequency);
                            temp = temp.getClass()
                                    .getMethod("enablePersistentMode", boolean.class)
                                    .invoke(temp, false);
                            WifiP2pConfig config = (WifiP2pConfig) temp.getClass()
                                    .getMethod("build").invoke(temp);
                            stateTracker.setStatus(2);
                            p2pManager.connect(p2pChannel, config, actionListener);
                        } catch (Exception e) {
                            try {
                                connectCallback.onFailure(110);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        connectCallback.onFailure(2010);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                break;
            }
            case MSG_P2P_CONNECT_PC: {
                ConfigConnectTask task = (ConfigConnectTask) msg.obj;
                // The caller's config is used as given; the other task fields only fill the
                // pending entity.
                WifiP2pConfig config = task.config;
                String deviceName = task.deviceName;
                String deviceId = task.passphrase;
                String groupName = task.groupName;
                PcConnectCallback callback = task.callback;
                postPendingEntity(groupName, deviceName, deviceId);
                pcConnectCallback = callback;
                stateTracker.setStatus(7);
                WifiP2pManager.ActionListener actionListener
                        = new ConnectPcListener(this);
                Logger2.info(TAG, "EVENT_SND_P2P_CONNECT_PC");
                p2pManager.connect(p2pChannel, config, actionListener);
                break;
            }
            case MSG_P2P_DISCOVER_PEERS: {
                PeerDiscoveryTask task = (PeerDiscoveryTask) msg.obj;
                DiscoveryCallback callback = task.callback;
                // Installing the callback before discoverPeers lets the first state and peer
                // events find it.
                discoveryCallback = callback;
                stateTracker.setStatus(5);
                WifiP2pManager.ActionListener actionListener
                        = new DiscoverPeersListener(this);
                Logger2.info(TAG, "EVENT_SND_P2P_DISCOVER_PEERS");
                p2pManager.discoverPeers(p2pChannel, actionListener);
                break;
            }
            default:
        }
        return true;
    }

    /**
     * Current GroupState, read and written through the P2pStateHolder interface.
     */
    @Override
    public GroupState getState() {
        return state;
    }

    @Override
    public void setState(GroupState state) {
        this.state = state;
    }

    @Override
    public String description() {
        return TAG;
    }

    /**
     * Always reports this holder as active.
     */
    @Override
    public boolean isActive() {
        return true;
    }


}
