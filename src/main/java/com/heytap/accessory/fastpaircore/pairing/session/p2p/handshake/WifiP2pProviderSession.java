/*
 * Runs the Wi-Fi Direct negotiation step of a pairing session. send() writes an encrypted type-8
 * message carrying a retry count and auth key. onReceive parses the peer's type-9 reply, asks the
 * negotiator for a GroupInfo decision and returns it as type 10. Then, depending on role and
 * status values, it creates, joins, removes or inspects a P2P group through WifiP2pController2,
 * with group credentials exchanged as type-11 messages. The volatile step field decides which
 * message onReceive expects, and a private HandlerThread serializes close requests, delayed
 * connects and saving group credentials. Outcomes go through finish, which clears pending work,
 * fills the session extras on code 2001 and quits the worker thread.
 */
package com.heytap.accessory.fastpaircore.pairing.session.p2p.handshake;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.seeker.SeekerSession;
import com.heytap.accessory.fastpaircore.device.ProtocolDevice;
import com.heytap.accessory.fastpaircore.pairing.session.SessionStep;
import com.heytap.accessory.fastpaircore.seeker.fsm.FastPairSeekerWorker;
import com.heytap.accessory.fastpaircore.p2p.P2pInfoManager;
import com.heytap.accessory.fastpaircore.transport.MessageSender;
import com.heytap.accessory.fastpaircore.transport.MessageSender.PacketHeader;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.wifip2p.GroupState;
import com.heytap.accessory.fastpaircore.wifip2p.GroupInfo;
import com.heytap.accessory.fastpaircore.wifip2p.P2pStateHolder;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * Serves as a session step, as the Handler.Callback for its own worker thread, and as a
 * P2pStateHolder whose current GroupState is read and written through getState and setState.
 */
public class WifiP2pProviderSession extends SessionStep implements Handler.Callback, P2pStateHolder {
    private static final String TAG = WifiP2pProviderSession.class.getSimpleName();

    /**
     * Phase read by onReceive: 0 expects the type-9 reply and 2 expects type-11 group info. Values
     * 1, 3 and 4 are phases onReceive ignores, and finish sets -1 so late messages are dropped.
     */
    private volatile int step = 0;

    private SeekerSession negotiator;

    private GroupState state = GroupState.IDLE;
    private WifiP2pController2 p2pController;

    private GroupInfo groupInfo;

    /**
     * Package-private so WaitGroupCallback can set it; getLabel and the extra_provider_mac extra
     * read its address.
     */
    WifiP2pDevice providerDevice;

    private InetAddress providerAddress;

    /**
     * Parsed big endian from bytes 1 and 2 of the type-9 reply and always copied into the extras
     * on success.
     */
    private int providerPort;

    /**
     * In the already-connected role-2 path, notifyIfReady finishes with success only once both of
     * these flags are true, whichever callback arrives first.
     */
    private volatile boolean providerGoReady = false;
    private volatile boolean groupInfoReceived = false;

    /**
     * Set by send; a finish call before that only resets the state to IDLE and does nothing else.
     */
    private volatile boolean started = false;

    /**
     * Lets handler message 2 connect after a successful group removal when seekerStatus is not 0.
     */
    private volatile boolean groupRemoved = false;
    private HandlerThread workThread = new HandlerThread("wp2p");

    private Handler handler;

    /**
     * The thread must be started before getLooper is called, or no looper exists for the handler
     * to bind to.
     */
    public WifiP2pProviderSession(FastPairSeekerWorker provider, Callback2 callback) {
        super(provider, callback);

        workThread.start();
        handler = new Handler(workThread.getLooper(), this);
    }

    private void createGroup() {
        GroupState.CREATE_GP.applyTo(this);
        ProtocolDevice device = session.getDevice();
        String s = device.getAddress();
        String salt = HexUtils.bytesToHex(device.getSalt());
        String model = device.getTag();
        session.tracker.record(1, "P2P_CG");
        // A client joining ends the step with success. onGroupInfo sends the new group's
        // credentials as an encrypted type-11 message, and a failure finishes with the
        // controller's code.
        p2pController.createGroup(groupInfo, s, salt, model, new WifiP2pController2.GroupEventCallback() {
            @Override
            public void onClientJoined(WifiP2pDevice seekerInfo) {
                providerDevice = seekerInfo;
                finish(2001);
            }

            @Override
            public void onGroupInfo(GroupInfo groupInfo) {
                byte[] bytes = buildGroupInfoBytes(groupInfo);
                byte[] encrypted = session.encrypt(bytes);
                session.tracker.record(1, "1201_0B");
                // bytes[0] is always 11 here, so the packet header type matches the payload.
                writeWifiDirectData(encrypted, bytes[0]);
            }

            @Override
            public void onFailure(int errorNo) {
                Logger2.error(TAG, "createGroup failed, code: " + errorNo);
                finish(errorNo);
            }
        });
    }

    private void connectGroup() {
        ProtocolDevice device = session.getDevice();
        String s = device.getAddress();
        String upperCase = HexUtils.bytesToHex(device.getSalt());
        String model = device.getTag();
        GroupState.CONNECT_GP.applyTo(this);
        session.tracker.record(1, "P2P_CNT");
        // On success, the owner's address is kept so finish can publish it as extra_provider_ip
        // when the seeker is not the owner.
        p2pController.connect(groupInfo, s, upperCase, model, new WifiP2pController2.ConnectCallback() {
            @Override
            public void onConnected(WifiP2pDevice providerInfo, InetAddress providerIp) {
                providerDevice = providerInfo;
                providerAddress = providerIp;
                finish(2001);
            }

            @Override
            public void onFailure(int errorNo) {

                Logger2.error(TAG, "connect failed, code: " + errorNo);
                finish(errorNo);
            }
        });
    }

    private void removeGroup() {
        Logger2.debug(TAG, "removeGroup");
        GroupState.REMOVE_GP.applyTo(this);
        // After removal, role 1 recreates a group as owner. Role 2 marks the group removed and
        // posts message 2, which connects only if the type-11 group info has already arrived.
        p2pController.queueRemoveGroup(new WifiP2pController2.RemoveGroupCallback() {
            @Override
            public void onFailure(int errorNo) {
                Logger2.error(TAG, "removeGroup failed, code: " + errorNo);
                finish(errorNo);
            }

            @Override
            public void onSuccess() {
                Logger2.debug(TAG, "removeGroup success");
                if (groupInfo.role == 1) {
                    createGroup();
                } else if (groupInfo.role == 2) {
                    groupRemoved = true;
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Role 1 is the value reported in the extras as extra_seeker_as_go.
     */
    private boolean isGroupOwnerSeeker() {
        return groupInfo.role == 1;
    }

    @Override
    public void setState(GroupState state) {
        this.state = state;
    }

    @Override
    public final void send() {
        started = true;
        // Any exception while setting up the controller ends with 3100, and finish then skips
        // postClearCallbacks.
        try {
            p2pController = WifiP2pController2.getInstance();
            p2pController.initialize();
            p2pController.waitP2pOn();
            this.negotiator = PairingManager.getInstance().config;
        } catch (Exception e) {
            Logger2.error(TAG, "start failed, exception: " + e);
            finish(3100);
            return;
        }
        byte[] authKey = negotiator.getAuthKey();
        // Layout is type 8, a two-byte big-endian retry count, then the auth key. For example, a
        // retry count of 300 (0x012C) gives bytes[1]=0x01 and bytes[2]=0x2C.
        byte[] bytes = new byte[1 + 2 + authKey.length];
        bytes[0] = 8;

        int retryCount = negotiator.getRetryCount();
        bytes[1] = (byte) ((retryCount & 0xFF00) >> 8);
        bytes[2] = (byte) ((retryCount & 0x00FF) >> 0);
        ByteArrayUtils2.arrayCopy(authKey, 0, bytes, 3, authKey.length);

        byte[] encrypted = session.encrypt(bytes);
        // Reset before writing so the reply is parsed as the first phase.
        step = 0;
        session.tracker.record(1, "1201_08");
        writeWifiDirectData(encrypted, bytes[0]);
    }

    @Override
    public final void finish(int errno) {
        Logger2.info(TAG, "end for " + errno);
        if (!started) {
            GroupState.IDLE.applyTo(this);
            Logger2.info(TAG, "not start");
            return;
        }
        // Marking the step finished makes onReceive ignore any later packets.
        step = -1;
        if (errno != 3100) {
            p2pController.postClearCallbacks();
        }
        // Pending messages are removed before message 3 is posted, so the credential save below is
        // not removed along with them.
        handler.removeCallbacksAndMessages(null);

        // 2001 is the success code. It fills the extras, then queues message 3 so TV-mode devices
        // get the group credentials saved on the worker thread.
        if (errno == 2001) {
            GroupState.PAIR_SUCCESS.applyTo(this);
            Bundle bundle = session.getExtras();
            // The MAC is lowercased so it matches the form used when comparing client addresses.
            if (providerDevice != null) {
                bundle.putString("extra_provider_mac", providerDevice.deviceAddress.toLowerCase());
            }
            bundle.putBoolean("extra_seeker_as_go", isGroupOwnerSeeker());
            if (!isGroupOwnerSeeker() && providerAddress != null) {
                bundle.putString("extra_provider_ip", providerAddress.getHostAddress());
                Logger2.info(TAG, "put ip to bundle: " + LogMasker.mask(providerAddress.getHostAddress()));
            } else {
                Logger2.info(TAG, "seeker is not go or ip is null. Do not notify the ip");
            }
            Logger2.debug(TAG, "provider port:" + providerPort);
            bundle.putInt("extra_provider_port", providerPort);
            bundle.putInt("extra_p2p_freq", groupInfo.frequency);
            // new String uses the platform default charset for the SSID bytes.
            bundle.putString("extra_ssid", new String(groupInfo.ssid));
            Message.obtain(handler, 3, groupInfo).sendToTarget();
            super.finish(errno);
        } else if (errno != 5) {
            GroupState.PAIR_ERROR.applyTo(this);
            super.finish(errno);
        }
        // quitSafely still runs messages already due, so message 3 posted above is handled before
        // the looper stops.
        workThread.quitSafely();

    }

    @Override
    public String description() {
        return "Swp(" + (session == null ? "Empty" : session) + ")";
    }

    @Override

    public final void onReceive(byte[] data) {

        Logger2.debug(TAG, "state is:" + step);
        // The first reply must be type 9 and non-empty. Otherwise the step ends with 3103.
        if (step == 0) {
            if (ByteArrayUtils.isEmpty(data)) {
                Logger2.error(TAG, "notifyWifiDirect data empty");
                finish(3103);
                return;
            }

            if (data[0] != 9) {
                Logger2.error(TAG, "notifyWifiDirect failed, data error nego params: " + data[0]);
                finish(3103);
                return;
            }
            // Port is read big endian; for example data {9, 0x1F, 0x90, ...} gives 0x1F90 = 8080,
            // and everything after byte 2 goes to createConnection.
            providerPort = ((data[1] & 0xff) << 8) + (data[2] & 0xff);
            byte[] seekerBytes = Arrays.copyOfRange(data, 3, data.length);
            groupInfo = this.negotiator.createConnection(seekerBytes);

            byte[] bytes = groupInfo.decision.getBytes();
            // The decision is sent as type 10, ahead of any group action, so the peer learns the
            // chosen role first.
            byte[] dataWithHeader = new byte[1 + bytes.length];
            dataWithHeader[0] = (byte) 10;
            ByteArrayUtils2.arrayCopy(bytes, 0, dataWithHeader, 1, bytes.length);
            byte[] encrypted4 = session.encrypt(dataWithHeader);
            step = 1;
            GroupState.DECISION_SND.applyTo(this);
            session.tracker.record(1, "1201_0A");
            writeWifiDirectData(encrypted4, dataWithHeader[0]);
            // Role 1 (seeker owns the group): seekerStatus 1 reuses an existing group and sends
            // its credentials right away, 0 creates a group, and any other value removes the group
            // before recreating it.
            if (groupInfo.role == 1) {
                step = 3;
                if (groupInfo.seekerStatus == 1) {
                    byte[] requestGroupInfoRsp = buildGroupInfoBytes(groupInfo);
                    writeWifiDirectData(session.encrypt(requestGroupInfoRsp), requestGroupInfoRsp[0]);
                    // providerStatus 3 means the provider should already be a client, so the
                    // current client list is searched for providerMac. Otherwise the code waits
                    // for a client to join.
                    if (groupInfo.providerStatus == 3) {
                        GroupState.SEARCH_GC.applyTo(this);
                        if (groupInfo.providerMac == null) {
                            Logger2.error(TAG, "provider gc mac not found");
                            finish(3105);
                            return;
                        }
                        p2pController.requestGroupInfo(group -> findProviderGc(group));
                    } else {
                        GroupState.WAIT_GC.applyTo(this);
                        ProtocolDevice device = session.getDevice();
                        String s = device.getAddress();
                        String salt = HexUtils.bytesToHex(device.getSalt());
                        String tag = device.getTag();
                        p2pController.postAttachGroupEventCallback(s, salt, tag, new WaitGroupCallback(this));
                    }
                } else if (groupInfo.seekerStatus == 0) {
                    createGroup();
                } else {
                    removeGroup();
                }
            } else if (groupInfo.role == 2) {
                step = 2;
                if (groupInfo.seekerStatus == 3) {
                    GroupState.REQUEST_GP_INFO.applyTo(this);
                    p2pController.requestGroupInfo(group -> checkProviderGroup(group));
                } else if (groupInfo.seekerStatus == 0) {
                    GroupState.WAIT_GO.applyTo(this);
                } else {
                    removeGroup();
                }
            } else {
                // Any role other than 1 or 2 ends the step with 3104.
                finish(3104);
            }
        } else if (step == 2) {
            // checkGroupInfo writes into the groupInfo set in step 0, so this branch relies on
            // that order.
            if (!checkGroupInfo(data)) {
                Logger2.error(TAG, "notifyWifiDirect failed, checkGroupInfo err");
                finish(3107);
                return;
            }
            groupInfoReceived = true;
            // Already a client of the target group: save the entity and report success, which
            // notifyIfReady holds until checkProviderGo has also run.
            if (groupInfo.seekerStatus == 3) {
                Logger2.info(TAG, "already in target gc");
                ProtocolDevice device = session.getDevice();
                String model = device.getTag();
                String s = device.getAddress();
                String targetGcMac = groupInfo.providerMac;
                String salt = HexUtils.bytesToHex(device.getSalt());
                p2pController.postSaveEntity(model, s, targetGcMac, salt);
                notifyIfReady(2001);
            } else {
                // Otherwise message 2 connects now if seekerStatus is 0 or the group was already
                // removed. If not, removeGroup's later message 2 does it.
                step = 4;
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Synchronized because the two readiness flags are set from controller callbacks and from
     * onReceive. A failure code finishes at once, and success finishes only when both flags are
     * set.
     */
    private synchronized void notifyIfReady(int errorNo) {
        if (errorNo != 2001) {
            finish(errorNo);
            return;
        }

        if (providerGoReady && groupInfoReceived) {
            finish(errorNo);
            return;
        }
    }

    /**
     * Only a client joining matters here. Group-info and failure events are ignored, so waiting
     * continues.
     */
    final class WaitGroupCallback implements WifiP2pController2.GroupEventCallback {
        final WifiP2pProviderSession provider;

        WaitGroupCallback(WifiP2pProviderSession session) {
            this.provider = session;
        }

        @Override
        public void onClientJoined(WifiP2pDevice device) {
            provider.providerDevice = device;
            provider.finish(2001);
        }

        @Override
        public void onGroupInfo(GroupInfo groupInfo) {

        }

        @Override
        public void onFailure(int errorNo) {

        }
    }

    /**
     * With no owner in the group, the ready flag is still set so notifyIfReady(2000) ends the step
     * as an error.
     */
    private void checkProviderGroup(WifiP2pGroup group) {
        WifiP2pDevice goDevice = group.getOwner();
        if (goDevice != null) {
            providerDevice = goDevice;
            GroupState.REQUEST_CN_INFO.applyTo(this);
            p2pController.requestConnectionInfo(info -> checkProviderGo(info));
        } else {
            Logger2.error(TAG, "provider go device is null");
            providerGoReady = true;
            notifyIfReady(2000);
        }
    }

    /**
     * The owner's IP from the connection info becomes extra_provider_ip on success. A null info
     * also ends the step with error 2000.
     */
    private void checkProviderGo(WifiP2pInfo info) {
        if (info != null) {
            providerAddress = info.groupOwnerAddress;
            providerGoReady = true;
            Logger2.debug(TAG, "checkProviderGo, providerIp: " + providerAddress);
            notifyIfReady(2001);
        } else {
            Logger2.error(TAG, "provider go info is null");
            providerGoReady = true;
            notifyIfReady(2000);
        }
    }

    /**
     * type is the message type byte used for the packet header alongside this step's deviceId and
     * the session's channel.
     */
    private void writeWifiDirectData(byte[] data, int type) {
        Logger2.debug(TAG, "writeWifiDirect ConnectivityADR: " + LogMasker.mask(deviceId));
        MessageSender.getInstance().send(data, PacketHeader.build(deviceId, session.channelId, type));
    }

    @Override
    public final String getLabel() {
        // Returns the provider's P2P MAC, or null before any provider device is known.
        String address = providerDevice != null ? providerDevice.deviceAddress : null;
        if (address == null) {
            Logger2.warn(TAG, "getMacAddress failed!");
        }
        return address;
    }

    @Override
    public final String getDetail() {
        // Returns the provider's IP only when one was learned from a connect or connection-info
        // callback.
        return providerAddress == null ? null : providerAddress.getHostAddress();
    }

    @Override
    public final int getTimeout() {
        return 8192;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 with arg1 3 comes from requestClose. Message 2 tries to connect as a client,
        // and message 3 carries the GroupInfo to save. Returning true marks every message as
        // handled.
        switch (msg.what) {
            case 1: {
                if (msg.arg1 == 3) {
                    finish(5);
                }
                break;
            }
            case 2: {
                GroupState.TRY_CONNECT_GP.applyTo(WifiP2pProviderSession.this);
                // Connecting needs the type-11 credentials. If they are missing, the later message
                // from onReceive retries.
                if (!groupInfoReceived) {
                    Logger2.warn(TAG, "S Wait Go Info");
                } else {
                    // seekerStatus 0 means there was no group to remove. Any other status must
                    // wait for groupRemoved.
                    if (groupInfo.seekerStatus == 0) {
                        connectGroup();
                    } else if (groupRemoved) {
                        connectGroup();
                    } else {
                        Logger2.warn(TAG, "shouldn't be here. s status: " + groupInfo.seekerStatus + ", removed: " + groupRemoved);
                    }
                }
                break;
            }
            case 3: {
                ProtocolDevice device = session.getDevice();
                // Credentials are persisted only for TV-mode devices, with salt and device ID
                // hex-encoded as keys. Exceptions are caught so the worker thread keeps running.
                if (device != null && device.tvMode) {
                    try {
                        GroupInfo info = (GroupInfo) msg.obj;
                        String ssName = new String(info.ssid);
                        String passwd = new String(info.passphrase);
                        String deviceId = HexUtils.bytesToHex(device.getSalt());
                        String modelId = HexUtils.bytesToHex(device.getDeviceId());
                        Logger2.info(TAG, "remote device is TV, save p2p, ssname: " + LogMasker.mask(ssName) + ", passwd: " + LogMasker.maskSecret(passwd) + ", freq: " + info.frequency + ", deviceId: " + LogMasker.mask(deviceId) + ", modelId: " + modelId);
                        boolean saveResult = P2pInfoManager.saveP2pInfoWithModel(ssName, passwd, info.frequency, deviceId, modelId);
                        if (!saveResult) {
                            Logger2.error(TAG, "save Failed, ssname: " + LogMasker.mask(ssName));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default: {

            }
        }
        return true;
    }

    @Override
    public GroupState getState() {
        return state;
    }

    /**
     * Posts the close so finish(5) runs on the worker thread, ordered after any queued message.
     */
    public final void requestClose() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = 3;
        handler.sendMessage(msg);
    }

    /**
     * Parses a type-11 message into groupInfo. The SSID length must be 1 to 32 and the passphrase
     * length 8 to 63. A message too short for these fields makes a read past its end throw, which
     * is caught and returns false.
     */
    private boolean checkGroupInfo(byte[] message) {
        try {
            if (message[0] != 11) {
                Logger2.error(TAG, "checkGroupInfo failed, data error 1");
                return false;
            }
            int index = 1;
            int ssLen = message[index] & 0xff;
            if (ssLen <= 0 || ssLen > 32) {
                Logger2.error(TAG, "checkGroupInfo failed, data error 2");
                return false;
            }

            index += 1;
            groupInfo.ssid = Arrays.copyOfRange(message, index, index + ssLen);
            index += ssLen;
            int keyLen = message[index] & 0xff;
            if (keyLen < 8 || keyLen > 63) {
                Logger2.error(TAG, "checkGroupInfo failed, data error 3");
                return false;
            }
            index += 1;
            groupInfo.passphrase = Arrays.copyOfRange(message, index, index + keyLen);
            index += keyLen;
            // The frequency is two bytes big endian after the passphrase; for example 0x09, 0x6C
            // gives 2412.
            int freq = ((message[index] & 0xff) << 8) + (message[index + 1] & 0xff);
            groupInfo.frequency = freq;
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "checkGroupInfo failed, data error " + e.toString());
            return false;
        }
    }

    // Layout: type(11), ssid length, ssid, passphrase length, passphrase, frequency (2 bytes, big endian)
    private static byte[] buildGroupInfoBytes(GroupInfo result) {
        // Each length is written as a single byte, and only the low 16 bits of the frequency are
        // kept; for example 2412 becomes 0x09, 0x6C. The output is the layout checkGroupInfo reads
        // back.
        int keyLen = result.passphrase.length;
        int ssLen = result.ssid.length;
        int bytesLength = 1 + 1 + ssLen + 1 + keyLen + 2;
        byte[] bytes = new byte[bytesLength];
        int index = 0;
        bytes[index] = (byte) 11;
        index = index + 1;
        bytes[index] = (byte) ssLen;
        index = index + 1;
        ByteArrayUtils2.arrayCopy(result.ssid, 0, bytes, index, ssLen);
        index = index + ssLen;

        bytes[index] = (byte) keyLen;
        index = index + 1;
        ByteArrayUtils2.arrayCopy(result.passphrase, 0, bytes, index, keyLen);
        index = index + keyLen;

        bytes[index] = (byte) ((result.frequency & 0xff00) >> 8);
        index = index + 1;
        bytes[index] = (byte) ((result.frequency & 0x00ff) >> 0);

        Logger2.debug(TAG, "operatingFreq " + result.frequency);

        return bytes;
    }

    /**
     * Compares the lowercased providerMac to each client address. The first match is saved and
     * ends with success, while no match or an empty client list ends with 3106.
     */
    private void findProviderGc(WifiP2pGroup group) {
        for (WifiP2pDevice d : group.getClientList()) {
            if (groupInfo.providerMac.toLowerCase().equals(d.deviceAddress)) {
                providerDevice = d;
                ProtocolDevice device = session.getDevice();
                String model = device.getTag();
                String s = device.getAddress();
                String macAddress = d.deviceAddress;
                String salt = HexUtils.bytesToHex(device.getSalt());

                // Saves the matched client's MAC with the device's tag, address and salt before
                // reporting success.
                p2pController.postSaveEntity(model, s, macAddress, salt);

                finish(2001);
                return;
            }
        }

        Logger2.error(TAG, "provider gc not found");
        finish(3106);
    }
}
