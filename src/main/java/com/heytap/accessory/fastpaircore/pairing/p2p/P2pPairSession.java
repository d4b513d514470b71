/*
 * Drives one side of a Wi-Fi Direct pairing handshake from the request bytes given to
 * handleRequest. A type 8 negotiation is answered with type 9. A type 10 decision string then
 * picks whether this device creates or reuses a group or joins the peer's group, and a type 11
 * record carries the SSID, passphrase and frequency. The numeric state field gates which request
 * type is accepted next, while pairStage tracks progress as GroupState values. Persistence and
 * connect attempts run as messages on a private handler thread, and WifiP2pController2 callbacks
 * end in finish or checkFinish, which report success or error to the SessionContext and stop that
 * thread.
 */
package com.heytap.accessory.fastpaircore.pairing.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.p2p.P2pInfo;
import com.heytap.accessory.fastpaircore.p2p.P2pInfoManager;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.message.MessageSender;
import com.heytap.accessory.fastpaircore.message.PacketHeader;
import com.heytap.accessory.fastpaircore.pairing.link.handler.BaseHandler;
import com.heytap.accessory.fastpaircore.provider.state.AppConfig;
import com.heytap.accessory.fastpaircore.provider.state.ProviderSession;
import com.heytap.accessory.fastpaircore.provider.state.SessionContext;
import com.heytap.accessory.fastpaircore.p2pgo.GroupOwnerImpl;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;
import com.heytap.accessory.fastpaircore.wifip2p.GroupState;
import com.heytap.accessory.fastpaircore.wifip2p.P2pStateHolder;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/**
 * The type P2p pair session.
 */
public class P2pPairSession extends BaseHandler implements Handler.Callback, P2pStateHolder {
    private static final String TAG = P2pPairSession.class.getSimpleName();
    /**
     * These are the what codes handled by handleMessage. finish drops pending SHOW_PIN,
     * TRY_CONNECT and LOAD messages but leaves SAVE and CLEAR queued, so quitSafely still delivers
     * them if they are already due.
     */
    private static final int MSG_ID_SHOW_PIN = 1;
    private static final int MSG_ID_TRY_CONNECT = 2;
    private static final int MSG_ID_SAVE = 3;
    private static final int MSG_ID_LOAD = 4;
    private static final int MSG_ID_CLEAR = 5;

    /**
     * Looper thread named "wp2p", started in the constructor; handleMessage runs on it, and finish
     * ends it with quitSafely.
     */
    private final HandlerThread handlerThread;
    /**
     * The Handler.
     */
    public Handler handler;
    /**
     * Taken from SessionHolder in start. It encrypts the negotiation payload, turns the decision
     * string into groupInfo, and supplies the account and random keys used as SSID and passphrase.
     */
    private ProviderSession codec;

    /**
     * Handshake step: 0 waits for type 8, 1 waits for type 10, and 2 waits for type 11. 3 marks a
     * type 2 decision and 4 an accepted type 11 record, while finish sets -1 so every later
     * request is ignored.
     */
    private volatile int state = 0;
    /**
     * The parsed decision, later filled with SSID, passphrase and frequency either from the peer's
     * type 11 record or from codec keys; its type, role and mode select every branch below.
     */
    private GroupInfo groupInfo;
    /**
     * Package-private so PeerCallback can set it; getPeerMac reads its address and returns null
     * until a peer is known.
     */
    WifiP2pDevice peerDevice;
    private InetAddress peerAddress;

    /**
     * Built from the two big-endian bytes after the type 8 marker; for example 0x01, 0x02 gives
     * 258.
     */
    private int seekerId;

    /**
     * Set once the existing group's owner or connection-info lookup has ended, with or without a
     * result; checkFinish needs it together with groupInfoValid before reporting 2001.
     */
    private volatile boolean infoReady = false;

    /**
     * Set once a type 11 record parses. It gates connectGroup in MSG_ID_TRY_CONNECT and success in
     * checkFinish.
     */
    private volatile boolean groupInfoValid = false;

    /**
     * Written by setState and returned by getState, separately from the numeric state field.
     */
    private GroupState pairStage = GroupState.IDLE;

    private WifiP2pController2 p2pManager;

    /**
     * finish returns early while this is false, so a session whose start never ran reports
     * nothing.
     */
    private volatile boolean started = false;
    /**
     * Set when queueRemoveGroup succeeds for a type 1 decision; it lets a non-zero role connect in
     * MSG_ID_TRY_CONNECT.
     */
    private volatile boolean groupRemoved = false;

    /**
     * Instantiates a new P2p pair session.
     *
     * @param seekAry the seek ary
     */
    public P2pPairSession(SessionContext seekAry) {
        super(seekAry);
        // The thread must be started before getLooper is called, so the handler is built last.
        handlerThread = new HandlerThread("wp2p");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Sets state.
     *
     * @param wifiStage the wifi stage
     */
    @Override
    public void setState(GroupState wifiStage) {
        this.pairStage = wifiStage;
    }

    /**
     * Start.
     */
    @Override
    public void start() {
        // SessionHolder.codec must be set before a request arrives, because handleRequest calls it
        // directly.
        codec = SessionHolder.getInstance().codec;
        started = true;
        try {
            p2pManager = WifiP2pController2.getInstance();
            // If initialize or waitP2pOn throws, finish runs with 3100, which skips
            // postClearCallbacks. started is already true here, so that finish does not return
            // early.
            p2pManager.initialize();
            p2pManager.waitP2pOn();
        } catch (Exception e) {
            Logger2.error(TAG, "start failed, exception: " + e);
            finish(3100);
        }
        // On TV devices this loads saved group parameters into GroupOwnerImpl, which the type 10
        // branch can prefer over codec keys.
        handler.obtainMessage(MSG_ID_LOAD).sendToTarget();
    }

    /**
     * Reset.
     */
    @Override
    public void reset() {

    }

    /**
     * Handle request.
     *
     * @param data the data
     */
    @Override
    public final void handleRequest(byte[] data) {
        // Only types 8, 10 and 11 are handled, each only in its matching state; anything else
        // returns without effect.
        if (ByteArrayUtils.isEmpty(data)) {
            return;
        }
        if (data[0] != 8 && data[0] != 10 && data[0] != 11) {
            return;
        }
        Logger2.debug(TAG, "Request Type: " + data[0] + " state: " + state);
        if (data[0] == 8 && state == 0) {
            // The marker plus two seeker id bytes are required; a request of exactly 3 bytes
            // leaves an empty payload to encrypt.
            if (data.length < 3) {
                Logger2.error(TAG, "handleSeekerNego failed, data length: " + data.length);
                return;
            }
            GroupState.NEGO_RCV.enter(this);
            GroupState.PREPARE_NEGO.enter(this);
            seekerId = (data[1] & 0xFF) << 8;
            seekerId += data[2] & 0xFF;
            byte[] realData = Arrays.copyOfRange(data, 3, data.length);
            byte[] aesResp = codec.encryptData(realData);
            // Reply layout: byte 9, the codec state as two big-endian bytes, then the encrypted
            // payload. context then encrypts the whole reply again before it is sent.
            byte[] messSend = new byte[1 + 2 + aesResp.length];
            messSend[0] = 9;
            // This local variable shadows the field, so the step change below has to write
            // this.state.
            int state = codec.getState();
            messSend[1] = (byte) ((state & 0xFF00) >> 8);
            messSend[2] = (byte) (state & 0xFF);
            ByteArrayUtils2.arrayCopy(aesResp, 0, messSend, 3, aesResp.length);
            byte[] messPack = context.encrypt(messSend);
            Logger2.debug(TAG, "handleSeekerNego ct: " + HexUtils.bytesToHex(messPack));
            this.state = 1;
            context.getTracker().record(1, "1201_09");
            GroupState.NEGO_SND.enter(this);
            MessageSender.getInstance().send(messPack,
                    PacketHeader.build(context.getLocalName(), context.getLocalKey(), 9));
        }
        if (data[0] == 10 && state == 1) {
            GroupState.DECISION_RCV.enter(this);
            // The whole request, marker byte included, is decoded as a string; a null decision
            // throws here.
            Objects.requireNonNull(groupInfo = codec.createConnection(new String(data)));
            // Type 2 sets state 3 and leads to this side hosting. Role 1 sends the current group's
            // record from groupInfo, then either looks for the seeker among the clients (mode 3)
            // or waits for it to join.
            if (groupInfo.type == 2) {
                state = 3;
                if (groupInfo.role == 1) {
                    byte[] goData = buildGoData(groupInfo);
                    byte[] messPack = context.encrypt(goData);
                    Logger2.debug(TAG, "goData: " + goData[0]);
                    GroupState.GO_INFO_SND.enter(this);
                    context.getTracker().record(1, "1201_0B");
                    // 下发完成 启动连接操作
                    MessageSender.getInstance().send(messPack,
                            PacketHeader.build(context.getLocalName(), context.getLocalKey(), 11));
                    if (groupInfo.mode == 3) {
                        GroupState.SEARCH_GC.enter(this);
                        // Without an address to match, the client search cannot run.
                        if (groupInfo.deviceAddress == null) {
                            Logger2.error(TAG, "seeker gc not found");
                            finish(2000);
                        } else {
                            p2pManager.requestGroupInfo(P2pPairSession.this::findClientDevice);
                        }
                    } else {
                        GroupState.WAIT_GC.enter(this);
                        // PeerCallback acts only on onClientJoined, where it finishes with 2001.
                        p2pManager.postPrepareConnect(context.getLocalName(), HexUtils.bytesToHex(context.getLocalMac()),
                                context.getLocalId(), new PeerCallback(this));
                    }
                } else {
                    // Keys from codec become the SSID and passphrase. On TV devices, non-empty
                    // values held by GroupOwnerImpl replace them, so the stored group details are
                    // reused.
                    groupInfo.ssid = codec.getAccountKey();
                    groupInfo.passwd = codec.getRandomKey();
                    if (AppConfig.getInstance().isTvDevice()) {
                        byte[] ssid = (TextUtils.isEmpty(GroupOwnerImpl.getInstance().getSsid()))
                                ? groupInfo.ssid : GroupOwnerImpl.getInstance().getSsid().getBytes();
                        byte[] passwd = (TextUtils.isEmpty(GroupOwnerImpl.getInstance().getPassphrase()))
                                ? groupInfo.passwd : GroupOwnerImpl.getInstance().getPassphrase().getBytes();
                        Logger2.debug(TAG, "local device is TV, ssid from " + LogMasker.maskSsid(new String(groupInfo.ssid))
                                + " to " + LogMasker.maskSsid(new String(ssid)) + ", passwd from "
                                + LogMasker.maskPasswd(new String(groupInfo.passwd)) + " to "
                                + LogMasker.maskPasswd(new String(passwd)));
                        groupInfo.ssid = ssid;
                        groupInfo.passwd = passwd;
                    }
                    // Role 0 creates the group at once. Any other role first removes the current
                    // group, and removeGroup's success callback then calls createGroup.
                    if (groupInfo.role == 0) {
                        createGroup();
                    } else {
                        removeGroup();
                    }
                }
            } else if (groupInfo.type == 1) {
                state = 2;
                if (groupInfo.role == 3) {
                    GroupState.REQUEST_GP_INFO.enter(this);
                    p2pManager.requestGroupInfo(P2pPairSession.this::handleGroupOwner);
                } else if (groupInfo.role == 0) {
                    GroupState.WAIT_GO.enter(this);
                } else {
                    removeGroup();
                }
            } else {
                // 立即结束
                finish(3101);
            }
        }
        if (data[0] == 11 && state == 2) {
            GroupState.GO_INFO_RCV.enter(this);
            if (groupInfo.type == 1) {
                if (state == 2) {
                    if (checkGroupInfo(data)) {
                        groupInfoValid = true;
                        // With role 3, a valid record only saves the peer and calls checkFinish,
                        // which reports success only once the owner's connection info has also
                        // arrived. Other roles move to state 4 and queue a connect attempt.
                        if (groupInfo.role == 3) {
                            Logger2.info(TAG, "already in target gc");
                            p2pManager.postSaveEntity(context.getLocalId(), context.getLocalName(),
                                    groupInfo.deviceAddress, HexUtils.bytesToHex(context.getLocalMac()));
                            checkFinish(2001);
                            return;
                        }
                        state = 4;
                        // Both this path and a successful removeGroup post this message, so
                        // whichever event comes second triggers connectGroup.
                        handler.sendEmptyMessage(MSG_ID_TRY_CONNECT);
                    } else {
                        Logger2.error(TAG, " checkGroupInfo err");
                        finish(2000);
                    }
                } else {
                    Logger2.warn(TAG, "shouldn't be here, state: " + state);
                }
            } else {
                // 立即结束
                finish(3101);
            }
        }
    }

    /**
     * Scans the group's clients for the decision's address, lowercased before comparing. The first
     * match is saved through postSaveEntity and ends with 2001; no match, or an empty client list,
     * ends with 2000.
     */
    private void findClientDevice(WifiP2pGroup group) {
        Collection<WifiP2pDevice> clientList = group.getClientList();
        Logger2.debug(TAG, "seeker gc is " + LogMasker.maskSsid(groupInfo.deviceAddress));
        for (WifiP2pDevice device : clientList) {
            if (groupInfo.deviceAddress.toLowerCase().equals(device.deviceAddress)) {
                peerDevice = device;
                p2pManager.postSaveEntity(context.getLocalId(), context.getLocalName(),
                        device.deviceAddress, HexUtils.bytesToHex(context.getLocalMac()));
                finish(2001);
                return;
            }
        }
        Logger2.error(TAG, "seeker gc not found");
        finish(2000);
    }

    /**
     * Asks the controller to create a group from groupInfo, and the callbacks drive the rest. A
     * joining client ends with success, the created group's details are sent as type 11, and a
     * failure ends with 2000.
     */
    private void createGroup() {
        String name = context.getLocalName();
        String mac = HexUtils.bytesToHex(context.getLocalMac());
        String deviceId = context.getLocalId();
        GroupState.CREATE_GP.enter(this);
        context.getTracker().record(1, "P2P_CG");
        p2pManager.createGroup(groupInfo, name, mac, deviceId, new WifiP2pController2.GroupEventCallback() {
            @Override
            public void onClientJoined(WifiP2pDevice device) {
                peerDevice = device;
                finish(2001);
            }

            @Override
            public void onGroupInfo(GroupInfo info) {
                if (AppConfig.getInstance().isTvDevice()) {
                    Logger2.info(TAG, "local device is TV, createGroup success, in decision[ssname: "
                            + LogMasker.maskSsid(new String(groupInfo.ssid)) + ", passwd: "
                            + LogMasker.maskPasswd(new String(groupInfo.passwd)) + ", freq: "
                            + groupInfo.freq + "] out decision[ssname: "
                            + LogMasker.maskSsid(new String(info.ssid)) + ", passwd: "
                            + LogMasker.maskPasswd(new String(info.passwd)) + ", freq: " + info.freq + "]");
                    GroupOwnerImpl.getInstance().setParameter(new String(info.ssid), new String(info.passwd), info.freq);
                    handler.obtainMessage(MSG_ID_SAVE, info).sendToTarget();
                }
                byte[] goData = buildGoData(info);
                byte[] messPack = context.encrypt(goData);
                Logger2.debug(TAG, "goData: " + goData[0]);
                GroupState.GP_CREATED_WAIT_GC.enter(P2pPairSession.this);
                context.getTracker().record(1, "1201_0B");
                MessageSender.getInstance().send(messPack,
                        PacketHeader.build(context.getLocalName(), context.getLocalKey(), 11));
            }

            @Override
            public void onFailure(int reason) {
                Logger2.error(TAG, "createGroup onFailure, code: " + reason);
                if (AppConfig.getInstance().isTvDevice()) {
                    Logger2.error(TAG, "ssname: " + LogMasker.maskSsid(new String(groupInfo.ssid))
                            + ", passwd: " + LogMasker.maskPasswd(new String(groupInfo.passwd)) + ", freq: "
                            + groupInfo.freq);
                    // The failed SSID is passed to the handler thread, which clears its stored
                    // entry.
                    handler.obtainMessage(MSG_ID_CLEAR, new String(groupInfo.ssid)).sendToTarget();
                }
                finish(2000);
            }
        });
    }

    /**
     * Joins the group described by groupInfo, whose SSID, passphrase and frequency came from type
     * 11. On success it records the owner device and address, so getPeerMac and getPeerIp return
     * them.
     */
    private void connectGroup() {
        String name = context.getLocalName();
        String mac = HexUtils.bytesToHex(context.getLocalMac());
        String deviceId = context.getLocalId();
        GroupState.CONNECT_GP.enter(this);
        context.getTracker().record(1, "P2P_CNT");
        p2pManager.connect(groupInfo, name, mac, deviceId, new WifiP2pController2.ConnectCallback() {
            @Override
            public void onConnected(WifiP2pDevice device, InetAddress address) {
                peerDevice = device;
                peerAddress = address;
                finish(2001);
            }

            @Override
            public void onFailure(int reason) {
                Logger2.error(TAG, "connect onFailure, code: " + reason);
                finish(2000);
            }
        });
    }

    private void removeGroup() {
        Logger2.debug(TAG, "removeGroup");
        // On success, type 2 continues with createGroup, and type 1 marks groupRemoved and posts a
        // connect attempt.
        p2pManager.queueRemoveGroup(new WifiP2pController2.RemoveGroupCallback() {
            @Override
            public void onSuccess() {
                Logger2.debug(TAG, "removeGroup success");
                if (groupInfo.type == 2) {
                    createGroup();
                    return;
                }
                if (groupInfo.type == 1) {
                    groupRemoved = true;
                    handler.sendEmptyMessage(MSG_ID_TRY_CONNECT);
                    return;
                }
            }

            @Override
            public void onFailure(int code) {
                Logger2.error(TAG, "removeGroup onFailure, code: " + code);
                finish(2000);
            }
        });
    }

    /**
     * An owner is needed before asking for connection info. Without one, infoReady is still set so
     * that checkFinish reports the error.
     */
    private void handleGroupOwner(WifiP2pGroup group) {
        WifiP2pDevice owner = group.getOwner();
        if (owner != null) {
            peerDevice = owner;
            GroupState.REQUEST_CN_INFO.enter(this);
            p2pManager.requestConnectionInfo((info) -> onConnectionInfo(info));
        } else {
            Logger2.error(TAG, "seeker go device is null");
            infoReady = true;
            checkFinish(2000);
        }
    }

    /**
     * groupOwnerAddress becomes the peer IP; success is reported only if the type 11 record has
     * also been validated.
     */
    private void onConnectionInfo(WifiP2pInfo info) {
        if (info != null) {
            peerAddress = info.groupOwnerAddress;
            infoReady = true;
            checkFinish(2001);
        } else {
            Logger2.error(TAG, "seeker go info is null");
            infoReady = true;
            checkFinish(2000);
        }
    }

    /**
     * A non-success code finishes at once, while 2001 waits until both flags are set. synchronized
     * keeps the flag check and finish from interleaving between callers.
     */
    private synchronized void checkFinish(int code) {
        if (code != 2001) {
            finish(code);
            return;
        }
        if (infoReady && groupInfoValid) {
            finish(code);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the wp2p thread and returns true for every message, so each one counts as
        // handled.
        switch (msg.what) {
            case MSG_ID_SHOW_PIN:
                // An arg1 of 3 ends with code 5, which finish treats as neither success nor error.
                if (msg.arg1 == 3) {
                    finish(5);
                }
                break;
            case MSG_ID_TRY_CONNECT:
                GroupState.TRY_CONNECT_GP.enter(this);
                // Connects only once the type 11 record is valid and, for a non-zero role, after
                // the group has also been removed.
                if (!groupInfoValid) {
                    Logger2.warn(TAG, "P Wait Go Info");
                } else {
                    if (groupInfo.role == 0) {
                        connectGroup();
                    } else {
                        if (groupRemoved) {
                            connectGroup();
                        } else {
                            Logger2.warn(TAG,
                                    "shouldn't be here. p status: " + groupInfo.role + ", removed: "
                                            + groupRemoved);
                        }
                    }

                }
                break;
            case MSG_ID_SAVE:
                // Persists the created group's SSID, passphrase and frequency under the hex device
                // id. Exceptions are printed and caught, so the thread keeps running.
                if (AppConfig.getInstance().isTvDevice()) {
                    try {
                        GroupInfo info = (GroupInfo) msg.obj;
                        String ssid = new String(info.ssid);
                        String pass = new String(info.passwd);
                        Logger2.info(TAG, "Present device is TV, save p2p, ssname: " + LogMasker.maskSsid(ssid) + ", passwd: "
                                + LogMasker.maskPasswd(pass) + ", freq: " + info.freq + ", deviceId: " + LogMasker.maskDeviceId(context.getDeviceId()));
                        boolean isSuccess = P2pInfoManager.saveP2pInfo(ssid, pass, info.freq, HexUtils.bytesToHex(context.getDeviceId()));
                        if (!isSuccess) {
                            Logger2.error(TAG, "save Failed, ssname: " + LogMasker.maskSsid(ssid));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MSG_ID_LOAD:
                if (AppConfig.getInstance().isTvDevice()) {
                    try {
                        // A loaded entry is only pushed into GroupOwnerImpl; a missing entry just
                        // logs.
                        P2pInfo p2pInfo = P2pInfoManager.loadP2pInfoByDeviceId(HexUtils.bytesToHex(context.getDeviceId()));
                        if (p2pInfo != null) {
                            Logger2.info(TAG, "local device is TV, load p2p, ssname: " + LogMasker.maskSsid(p2pInfo.ssid) + ", passwd: "
                                    + LogMasker.maskPasswd(p2pInfo.passwd) + ", freq: " + p2pInfo.freq + ", deviceId: " + LogMasker.maskSsid(p2pInfo.deviceId));
                            GroupOwnerImpl.getInstance().setParameter(p2pInfo.ssid, p2pInfo.passwd, p2pInfo.freq);
                        } else {
                            Logger2.info(TAG, "local device is TV, load p2p failed, deviceId: " + LogMasker.maskDeviceId(context.getDeviceId()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MSG_ID_CLEAR:
                if (AppConfig.getInstance().isTvDevice()) {
                    // The key is the SSID string posted from createGroup's onFailure.
                    P2pInfoManager.clearP2pInfo((String) msg.obj);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Parses the layout [11][ssidLen][ssid][passLen][passwd][freq hi][freq lo]. The SSID must be 1
     * to 32 bytes and the passphrase 8 to 63. Every failure, including an index past the end,
     * calls finish(2000) and returns false. Example: ssidLen 4 and passLen 8 put the frequency at
     * indexes 15 and 16, so the record needs 17 bytes.
     */
    private boolean checkGroupInfo(byte[] data) {
        try {
            if (data[0] != 11) {
                Logger2.error(TAG, "checkGroupInfo failed, data error 1");
                finish(2000);
                return false;
            }
            // Read as a signed byte, so values from 0x80 up are negative and rejected.
            int ssidLen = data[1];
            if (ssidLen <= 0 || ssidLen > 32) {
                Logger2.error(TAG, "checkGroupInfo failed, data error 2");
                finish(2000);
                return false;
            }
            groupInfo.ssid = Arrays.copyOfRange(data, 2, ssidLen + 2);
            int passLen = data[ssidLen + 2];
            if (passLen < 8 || passLen > 63) {
                Logger2.error(TAG, "checkGroupInfo failed, data error 3");
                finish(2000);
                return false;
            }
            groupInfo.passwd = Arrays.copyOfRange(data, ssidLen + 2 + 1, ssidLen + 2 + 1 + passLen);
            // Big-endian: for example 0x09, 0x85 gives 2304 + 133 = 2437.
            int freq = (data[ssidLen + 2 + 1 + passLen] & 0xFF) << 8;
            freq += data[ssidLen + 2 + 1 + passLen + 1] & 0xFF;
            groupInfo.freq = freq;
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "checkGroupInfo failed, data error " + e.toString());
            finish(2000);
            return false;
        }
    }

    /**
     * Finish.
     *
     * @param code the code
     */
    public void finish(int code) {
        Logger2.info(TAG, "end for " + code);
        if (!started) {
            Logger2.info(TAG, "not start");
            return;
        }
        // -1 matches none of the states that handleRequest accepts.
        state = -1;
        // 3100 comes from a failed start, where p2pManager may not have been obtained.
        if (code != 3100) {
            p2pManager.postClearCallbacks();
        }
        handler.removeMessages(MSG_ID_SHOW_PIN);
        handler.removeMessages(MSG_ID_TRY_CONNECT);
        handler.removeMessages(MSG_ID_LOAD);
        // 2001 reports success, 5 reports nothing, and every other code reports an error. The
        // thread then quits after delivering any messages already due.
        if (code == 2001) {
            GroupState.PAIR_SUCCESS.enter(this);
            context.onPairSuccess(this);
        } else if (code == 5) {

        } else {
            GroupState.PAIR_ERROR.enter(this);
            context.onPairError(this);
        }
        handlerThread.quitSafely();
    }

    /**
     * Builds the same layout that checkFinish's partner checkGroupInfo parses, cutting the lengths
     * to 8 bits and the frequency to 16. Example: a 4-byte SSID and an 8-byte passphrase give
     * 1+1+4+1+8+2 = 17 bytes, with the passphrase length at index 6.
     */
    private static byte[] buildGoData(GroupInfo bean) {
        int passwdLen = bean.passwd.length;
        int ssidLen = bean.ssid.length;
        int goDataPackageLen = 1 + 1 + ssidLen + 1 + passwdLen + 2;
        byte[] goData = new byte[goDataPackageLen];
        goData[0] = 11;
        goData[1] = (byte) (ssidLen & 0xFF);
        ByteArrayUtils2.arrayCopy(bean.ssid, 0, goData, 2, ssidLen);
        goData[1 + 1 + ssidLen] = (byte) (passwdLen & 0xFF);
        ByteArrayUtils2.arrayCopy(bean.passwd, 0, goData, 2 + 1 + ssidLen, passwdLen);
        goData[2 + 1 + ssidLen + passwdLen] = (byte) ((bean.freq & 0xFF00) >> 8);
        goData[2 + 1 + ssidLen + passwdLen + 1] = (byte) (bean.freq & 0xFF);
        Logger2.debug(TAG, "operatingFreq " + bean.freq);
        return goData;
    }

    @Override
    public final int getBufferSize() {
        return 8192;
    }

    @Override
    public final String getPeerMac() {
        return peerDevice != null ? peerDevice.deviceAddress : null;
    }

    @Override
    public final String getPeerIp() {
        return peerAddress == null ? null : peerAddress.getHostAddress();
    }

    @Override
    public String description() {
        return "Pwp(" + (context == null ? "Empty" : context) + ")";
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public GroupState getState() {
        return pairStage;
    }

}
