/*
 * Runs the seeker side of a Wi-Fi P2P pairing handshake with a provider device as a chain of
 * callbacks. send() starts the controller and asks for group info; an existing group is removed
 * first, then this device's address goes out in a type 20 pair request. The provider's type 21
 * reply supplies its address, port and WPS mode, which starts discovery; found peers are matched
 * to the provider and connectPc is issued. Success needs both the P2P link and a type 24 success
 * reply, checked on a private handler thread that also serialises cancels and the discovery retry.
 */
package com.heytap.accessory.fastpaircore.pairing.session.p2p.handshake;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.log.CoreLogger;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.message.MessageSender;
import com.heytap.accessory.fastpaircore.message.PacketHeader;
import com.heytap.accessory.fastpaircore.device.ProtocolDevice;
import com.heytap.accessory.fastpaircore.pairing.session.SessionStep;
import com.heytap.accessory.fastpaircore.seeker.fsm.FastPairSeekerWorker;
import com.heytap.accessory.fastpaircore.seeker.SeekerSession;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;
import com.heytap.accessory.fastpaircore.wifip2p.GroupState;
import com.heytap.accessory.fastpaircore.wifip2p.P2pStateHolder;
import com.heytap.accessory.fastpaircore.wifip2p.WifiP2pController2;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * Fast P2P pairing session.
 */
public class P2pPairing extends SessionStep implements Handler.Callback, P2pStateHolder {

    /**
     * Shared log tag, also used by CancelConnectCallback and PairingRemoveGroupCallback.
     */
    static final String TAG = P2pPairing.class.getSimpleName();

    /** discover retry count when cannot find provider device */
    private static final int DISCOVER_RETRY_COUNT = 1;

    /** @Description: the p2p manager which management the p2p operation
     */
    private WifiP2pController2 p2pManager;

    /** @Description: the low four bits of byte 11 of the provider pair request
     */
    private int peerFlags;

    /** @Description: the wps setup type received in the provider pair request
     */
    private byte wpsSetup;

    /** @Description: the provider port received in the provider pair request*/
    private int providerPort;

    /** @Description: the value of bytes 9 and 10 of the provider pair request, passed to the autonomous group request
     */
    private int pairingChannel;

    /** @Description: the provider p2p mac address*/
    private String providerAddress;

    /** @Description: the peers found by the last discovery*/
    private WifiP2pDeviceList peerList;

    /** @Description: the provider wifi p2p device*/
    private WifiP2pDevice providerDevice;

    /** @Description: whether this device is the group owner*/
    private boolean seekerAsGo = false;

    /** @Description: the sequence number sent in the pair request*/
    private int sequence;

    /** @Description: the provider ip address*/
    private InetAddress providerIp;

    /**
     * Current handshake stage, written through setState by GroupState.applyTo(this) at each step;
     * starts at IDLE.
     */
    private GroupState state = GroupState.IDLE;

    /** @Description: the pairing configuration*/
    private SeekerSession settings;

    /** @Description: the variable to set the group owner intent, value from settings*/
    private int groupOwnerIntent;

    /** @Description: the final chosen device mac address*/
    private String chosenAddress = null;

    /** @Description: initial value is DISCOVER_RETRY_COUNT*/
    private int retryCount = DISCOVER_RETRY_COUNT;

    /** @Description: whether the connect request was already issued*/
    private Boolean connectAttempted = Boolean.FALSE;

    /** @Description: whether the provider reported a successful pairing*/
    private volatile boolean resultReceived = false;

    /** @Description: whether the p2p connection to the provider is established*/
    private volatile boolean peerConnected = false;

    /** @Description: whether the session has been started*/
    private volatile boolean started = false;

    /** @Description: the thread backing the message handler*/
    private HandlerThread workerThread;

    /** @Description: handler instance for schedule the action*/
    private Handler handler;

    /**
     * Starts its own handler thread at once, and only finish quits it. sequence starts at 2, and
     * wpsSetup stays -1 until a type 21 reply sets it. PairingManager's config must already be
     * set, because getMode is read here.
     */
    public P2pPairing(FastPairSeekerWorker session, Callback2 callback) {
        super(session, callback);
        this.providerPort = 0;
        this.wpsSetup = (byte) -1;
        this.sequence = 2;
        this.seekerAsGo = false;
        this.settings = PairingManager.getInstance().config;
        this.groupOwnerIntent = this.settings.getMode();
        this.workerThread = new HandlerThread("p2ppc");
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper(), this);
    }

    /** @Description: Requests the device information and sends the pair request with it.
     */
    final void requestDeviceInfo() {
        // The device address arrives asynchronously and goes straight to sendPairRequest; a
        // synchronous throw ends the session with 2010.
        try {
            p2pManager.requestDeviceInfo(this::sendPairRequest);
        } catch (Exception e) {
            Logger2.error(TAG, "request di failed, exception: " + e.getMessage());
            finish(2010);
        }
    }

    /**
     * Matches the provider from the type 21 reply against the latest discovery results and issues
     * one connect. It runs on every onPeersFound, so the three guards just wait for a later batch
     * until both the address and the peer list are known, and connectAttempted turns later batches
     * into no-ops. It is synchronised with updatePeerList so the list cannot be swapped mid-scan.
     */
    private synchronized void connectToProvider() {
        if (Boolean.TRUE.equals(this.connectAttempted)) {
            Logger2.debug(TAG, "should not connect again");
            return;
        }

        if (TextUtils.isEmpty(this.providerAddress)) {
            Logger2.debug(TAG, "provider addr is null");
            return;
        }

        if (this.peerList == null) {
            Logger2.debug(TAG, "device list is null");
            return;
        }

        Logger2.info(TAG, "mProviderP2pADR : " + LogMasker.mask(this.providerAddress));
        // Starts above any accepted distance, so the first peer within two differing characters
        // beats it.
        int distance = 12;

        for (final WifiP2pDevice device : this.peerList.getDeviceList()) {
            Logger2.info(TAG, "found dev : " + LogMasker.mask(device.deviceAddress));
            // An exact, case-insensitive match ends the scan at once and replaces any near match
            // already chosen.
            if (this.providerAddress.equalsIgnoreCase(device.deviceAddress)) {
                this.chosenAddress = device.deviceAddress;
                break;
            }

            // Otherwise the closest peer differing in at most two characters is kept; on a tie the
            // earlier one stays, e.g. distances 2, 1, 1 leave the second peer chosen.
            final int remain_distance = macDistance(this.providerAddress, device.deviceAddress);
            if (remain_distance <= 2 && remain_distance < distance) {
                distance = remain_distance;
                this.chosenAddress = device.deviceAddress;
            }
        }

        Logger2.info(TAG, "used ADR : " + LogMasker.mask(this.chosenAddress));
        if (this.chosenAddress == null) {
            Logger2.debug(TAG, "provider device not found");
            return;
        }
        // Drops the pending 10 s rediscovery now that a target is chosen.
        this.handler.removeMessages(4);
        this.p2pManager.saveExternalPeerAddress(this.chosenAddress.toLowerCase());
        // Set before connecting, so later peer batches do nothing and a cancel with reason 3 goes
        // through the platform cancel instead of finishing directly.
        this.connectAttempted = Boolean.TRUE;
        this.p2pManager.postAutonomousGo(true, pairingChannel, null);
        final WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = this.chosenAddress.toLowerCase();
        config.wps.setup = this.wpsSetup;

        config.groupOwnerIntent = this.groupOwnerIntent;
        Logger2.debug(TAG, "get wpssetup:" + this.wpsSetup + " gointent:" + this.groupOwnerIntent);

        Logger2.debug(TAG, "connect pc");
        // There are two success paths. onPcClientJoined fires when this device owns the group and
        // the provider joins; onPcConnected fires when the provider owns it and this device joins.
        // Each one accepts a device whose address differs from the provider's in at most two
        // characters, records which side is group owner and posts message 3.
        final WifiP2pController2.PcConnectCallback connectCallback = new WifiP2pController2.PcConnectCallback() {
            @Override
            public final void onPcClientJoined(final WifiP2pDevice joinedDevice) {
                Logger2.info(TAG, joinedDevice.deviceName + " connected to my group");
                final int distance = macDistance(joinedDevice.deviceAddress.toLowerCase(),
                        P2pPairing.this.providerAddress.toLowerCase());
                if (P2pPairing.this.providerAddress != null && distance <= 2) {
                    P2pPairing.this.seekerAsGo = true;
                    P2pPairing.this.providerDevice = joinedDevice;
                    if (P2pPairing.this.wpsSetup == 0) {
                        // For WPS mode 0, a type 23 message is built: byte 0 is 23, byte 1 is 0
                        // and bytes 2 to 15 hold a 14-byte nonce. The session then encodes it.
                        final byte[] rawdata = new byte[16];
                        final byte[] nonce = P2pPairing.this.session.getNonce(14);
                        rawdata[0] = 23;
                        rawdata[1] = 0;
                        ByteArrayUtils2.arrayCopy(nonce, 0, rawdata, 2, nonce.length);

                        final byte[] pairData = P2pPairing.this.session.encode(rawdata);
                        Logger2.debug(TAG, "raw data[0]: " + rawdata[0]);

                        P2pPairing.this.sendPairData(pairData, 23);
                    }

                    // This is half of the success condition; message 3 finishes only once
                    // resultReceived is also set.
                    P2pPairing.this.peerConnected = true;
                    P2pPairing.this.handler.sendEmptyMessage(3);
                } else {
                    CoreLogger.log("CORE",
                            joinedDevice.deviceName + " " + joinedDevice.deviceAddress + " is not the target mac");
                }
            }

            @Override
            public final void onPcConnected(final WifiP2pDevice connectedDevice, final InetAddress inetAddress) {
                Logger2.info(TAG, connectedDevice.deviceName + " created group and my device connected it");
                final int distance = macDistance(connectedDevice.deviceAddress.toLowerCase(),
                        P2pPairing.this.providerAddress.toLowerCase());
                if (P2pPairing.this.providerAddress != null && distance <= 2) {
                    P2pPairing.this.seekerAsGo = false;
                    P2pPairing.this.providerDevice = connectedDevice;
                    // Only this path learns the provider's IP, because the provider owns the group
                    // here; finish exports it only when seekerAsGo is false.
                    P2pPairing.this.providerIp = inetAddress;
                    if (P2pPairing.this.wpsSetup == 0) {
                        final byte[] rawdata = new byte[16];
                        final byte[] nonce = P2pPairing.this.session.getNonce(14);
                        rawdata[0] = 23;
                        rawdata[1] = 0;
                        ByteArrayUtils2.arrayCopy(nonce, 0, rawdata, 2, nonce.length);

                        final byte[] pairData = P2pPairing.this.session.encode(rawdata);
                        Logger2.debug(TAG, "raw data[0]: " + rawdata[0]);

                        P2pPairing.this.sendPairData(pairData, 23);
                    }

                    P2pPairing.this.peerConnected = true;
                    P2pPairing.this.handler.sendEmptyMessage(3);
                } else {
                    CoreLogger.log("CORE", connectedDevice.deviceAddress + " is not the target mac");
                }
            }

            @Override
            public final void onFailure(final int reason) {
                Logger2.error(TAG, "connect failed, code: " + reason);
                // A connect failure ends the session with the platform's reason code.
                P2pPairing.this.finish(reason);
            }
        };

        final ProtocolDevice protocolDevice = this.session.getDevice();

        final String adl = protocolDevice.getAdl();
        final String salt = HexUtils.bytesToHex(protocolDevice.getSalt());
        final String tag = protocolDevice.getTag();

        // Each stage re-arms the session timer for 20 s under the same key; here it covers the
        // connect.
        GroupState.CONNECT_PC.applyTo(this);
        this.session.timer.schedule(20000L, "1301_14");

        this.p2pManager.connectPc(config, adl, salt, tag, connectCallback);
    }

    private void stopPeerDiscovery() {
        this.p2pManager.postStopDiscovery(new WifiP2pController2.DiscoveryCallback() {
            @Override
            public final void onDiscoveryStateChanged(final boolean success) {
            }

            @Override
            public final void onPeersFound(final WifiP2pDeviceList deviceList) {
            }

            @Override
            public final void onFailure(final int reason) {
                Logger2.error(TAG, "stopPeerDiscovery failed, code: " + reason);
            }
        });
    }

    private synchronized void updatePeerList(WifiP2pDeviceList deviceList) {
        this.peerList = deviceList;
    }

    /**
     * With no group formed, the pair request can go out at once. Otherwise the existing group is
     * removed first, and PairingRemoveGroupCallback continues with requestDeviceInfo.
     */
    private void onGroupInfo(WifiP2pInfo info) {
        if (info == null || !info.groupFormed) {
            requestDeviceInfo();
            return;
        }

        Logger2.debug(TAG, info.toString());
        Logger2.debug(TAG, "removeGroup");

        GroupState.REMOVE_GP.applyTo(this);

        try {
            this.p2pManager.queueRemoveGroup(new PairingRemoveGroupCallback(this));
        } catch (Exception e) {
            Logger2.error(TAG, "removeGroup failed, exception: " + e);
            finish(2010);
        }
    }

    /**
     * Enters peer discovery. It posts message 4 to retry discovery after 10 s if no connect has
     * begun, and re-arms the 20 s timer. retry is true for the first run after the type 21 reply
     * and false after a cancel-and-restart, so a second 3002 failure ends the session.
     */
    final void startPairing(boolean retry) {
        this.p2pManager.setRemoveHeIeFromProbeRequest(true);
        this.p2pManager.setNfcTriggered(true);
        this.p2pManager.postAutonomousGo(true, pairingChannel, null);

        GroupState.DISCOVER_PEERS.applyTo(this);
        this.session.timer.schedule(20000L, "1301_14");
        this.handler.sendEmptyMessageDelayed(4, 10000L);
        discoverPeers(retry);
    }

    /**
     * Sends an already encoded payload addressed by this step's deviceId and the session id, with
     * pairOp as the message type (20 or 23 here).
     */
    private void sendPairData(byte[] data, int pairOp) {
        Logger2.debug(TAG, "writeP2pPcPair ConnectivityAddress: " + LogMasker.mask(this.deviceId));
        final PacketHeader header = PacketHeader.create(
                this.deviceId, this.session.sessionId, pairOp);
        MessageSender.getInstance().send(data, header);
    }

    /**
     * Counts the positions where the two lowercased strings differ, e.g. "abc" and "abd" give 1.
     * The loop walks the left string's length, so the right string must be at least as long.
     */
    private static int macDistance(final String leftStr, final String rightStr) {
        final String l = leftStr.toLowerCase();
        final String r = rightStr.toLowerCase();

        int distance = 0;

        for (int i = 0; i < l.length(); ++i) {
            distance += (l.charAt(i) == r.charAt(i)) ? 0 : 1;
        }

        return distance;
    }

    /**
     * Queues discovery; each onPeersFound stores the list and attempts the connect. Failure 3002
     * on a retrying run calls cancelWithReason(1), which cancels and restarts through
     * startPairing(false); any other failure ends the session with that code.
     */
    private void discoverPeers(boolean retry) {

        Logger2.debug(TAG, "discoveryPeersImpl in");

        p2pManager.queueDiscovery(new WifiP2pController2.DiscoveryCallback() {
            @Override
            public final void onDiscoveryStateChanged(boolean success) {
                if (!success) {
                    Logger2.debug(TAG, "discoveryPeers not enabled");
                }
            }

            @Override
            public final void onPeersFound(WifiP2pDeviceList deviceList) {
                updatePeerList(deviceList);
                connectToProvider();
            }

            @Override
            public final void onFailure(int reason) {
                if (reason == 3002 && retry) {
                    P2pPairing.this.cancelWithReason(1);
                } else {
                    P2pPairing.this.finish(reason);
                }
            }
        });
    }

    /**
     * Builds the 16-byte type 20 pair request from this device's 6-byte address; a null address or
     * any other length ends the session with 2010.
     */
    private void sendPairRequest(final byte[] deviceAddress) {

        if (deviceAddress == null || deviceAddress.length != 6) {
            finish(2010);
            return;
        }

        final byte[] rawData = new byte[16];

        // Layout: byte 0 type, bytes 1-6 address, 7-8 retry count, 9-10 sequence, 11-12 country
        // code, 13-14 connected frequency, 15 one nonce byte. Two-byte fields are big-endian, e.g.
        // a retry count of 300 (0x012C) gives byte 7 = 0x01 and byte 8 = 0x2C.
        rawData[0] = 20;
        ByteArrayUtils2.arrayCopy(deviceAddress, 0, rawData, 1, deviceAddress.length);

        final int retryCount = this.settings.getRetryCount();
        rawData[7] = (byte) ((retryCount & 0xFF00) >> 8);
        rawData[8] = (byte) (retryCount & 0xFF);

        final int seq = this.sequence;
        rawData[9] = (byte) ((seq & 0xFF00) >> 8);
        rawData[10] = (byte) (seq & 0xFF);

        final String iso = this.p2pManager.getCountryIso();
        // The country bytes stay 0 when the ISO code is null or shorter than two characters.
        if (iso != null && iso.length() >= 2) {
            rawData[11] = (byte) iso.charAt(0);
            rawData[12] = (byte) iso.charAt(1);
        }

        // Only the low 16 bits of the frequency are sent; the masks drop any higher bits.
        final int uFreq = this.p2pManager.getConnectedFrequency();
        rawData[13] = (byte) ((uFreq & 0xFF00) >> 8);
        rawData[14] = (byte) (uFreq & 0xFF);

        final byte[] nonce = this.session.getNonce(1);
        ByteArrayUtils2.arrayCopy(nonce, 0, rawData, 15, nonce.length);

        final byte[] pairData = this.session.encode(rawData);

        GroupState.PC_NEGO_SND.applyTo(this);
        this.session.timer.schedule(20000L, "1301_14");

        sendPairData(pairData, 20);
    }


    @Override
    public void setState(GroupState state) {
        this.state = state;
    }

    @Override
    public GroupState getState() {
        return state;
    }

    /**
     * Posts message 1 so the cancel runs on the handler thread. Reason 1 restarts discovery, 2
     * ends with 2010 and 3 ends with status 5, as CancelConnectCallback decides.
     */
    public final void cancelWithReason(int reason) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = reason;
        handler.sendMessage(msg);
    }

    /**
     * started is set first so that finish knows teardown may be needed. Any exception during setup
     * ends with 3100, which finish treats as nothing to tear down.
     */
    @Override
    public final void send() {
        started = true;
        try {
            this.p2pManager = WifiP2pController2.getInstance();
            this.p2pManager.initialize();
            this.p2pManager.waitP2pOn();

            this.p2pManager.setNfcTriggered(true);
            GroupState.REQUEST_GP_INFO.applyTo(this);
            p2pManager.requestGroupInfo(this::onGroupInfo);
        } catch (Exception e) {
            Logger2.error(TAG, "start failed, exception: " + e);
            finish(3100);
        }
    }

    /**
     * Every path ends here; it returns early if send never ran. Status 3100 skips controller
     * teardown; any other status clears the saved peer address, discovery and callbacks and turns
     * autonomous GO off. Pending handler messages are always dropped. Status 2001 exports the
     * provider MAC, group-owner role, IP and port to the session extras. Status 5 clears the NFC
     * flag and returns without reporting to the superclass or quitting the thread. Any other
     * status is reported as an error.
     */
    @Override
    public final void finish(int status) {
        // Reset so a later run gets its single rediscovery again.
        this.retryCount = DISCOVER_RETRY_COUNT;
        Logger2.info(TAG, "end for " + status);
        if (!started) {
            Logger2.info(TAG, "end for " + status);
            return;
        }

        if (status != 3100) {
            p2pManager.saveExternalPeerAddress("00:00:00:00:00:00");
            p2pManager.setRemoveHeIeFromProbeRequest(false);
            stopPeerDiscovery();
            p2pManager.postClearCallbacks();
            p2pManager.postAutonomousGo(false, 0, null);
        }

        handler.removeCallbacksAndMessages(null);

        if (status == 2001) {
            GroupState.PAIR_SUCCESS.applyTo(this);
            Bundle extra = this.session.getExtras();

            if (providerDevice != null) {
                extra.putString("extra_provider_mac", providerDevice.deviceAddress.toLowerCase());
            }

            extra.putBoolean("extra_seeker_as_go", this.seekerAsGo);

            // The IP is known only when the provider owns the group; see onPcConnected.
            if (!this.seekerAsGo && providerIp != null) {
                extra.putString("extra_provider_ip", providerIp.getHostAddress());
            }

            extra.putInt("extra_provider_port", providerPort);
            workerThread.quitSafely();
            super.finish(status);
            return;
        }

        p2pManager.setNfcTriggered(false);

        if (status == 5) {
            return;
        }

        GroupState.PAIR_ERROR.applyTo(this);
        workerThread.quitSafely();
        super.finish(status);
    }

    @Override
    public String description() {
        return "Spc(" + (session == null ? "Empty" : session.toString()) +
                ")";
    }


    /**
     * Handles provider messages by their type byte. Type 24 carries the pairing result in byte 1:
     * 0 sets resultReceived and posts message 3, and any other value cancels with reason 2. Type
     * 21 carries the provider's parameters and starts discovery. Empty, short or unknown messages
     * end with 2010.
     */
    @Override
    public final void onReceive(byte[] data) {

        GroupState.PC_DATA_RCV.applyTo(this);

        if (ByteArrayUtils.isEmpty(data)) {
            Logger2.error(TAG, "notify data empty");
            finish(2010);
            return;
        }

        Logger2.debug(TAG, "notify data " + HexUtils.byteToHex(data[0]));

        switch (data[0]) {
            case 24:
                if (data.length < 2) {
                    Logger2.error(TAG, "notify data too short, length: " + data.length);
                    finish(2010);
                    break;
                }
                if (data[1] == 0) {
                    resultReceived = true;
                    P2pPairing.this.handler.sendEmptyMessage(3);
                } else {
                    Logger2.error(TAG, "resultCode from remote is not success");
                    cancelWithReason(2);
                }
                break;
            case 21:
                if (data.length < 12) {
                    Logger2.error(TAG, "notify data too short, length: " + data.length);
                    finish(2010);
                    break;
                }
                providerAddress = HexUtils.bytesToMac(Arrays.copyOfRange(data, 1, 7));
                if (TextUtils.isEmpty(this.providerAddress)) {
                    Logger2.error(TAG, "pmac is empty");
                    finish(2010);
                    break;
                }

                // Bytes 7-8 and 9-10 are big-endian, e.g. 0x1F 0x90 gives port 8080. Byte 11's
                // high nibble is the WPS mode and its low nibble the flags, e.g. 0x13 gives mode 1
                // and flags 3.
                this.providerPort = ((data[7] & 255) << 8) + (data[8] & 255);
                this.pairingChannel = ((data[9] & 255) << 8) + (data[10] & 255);
                this.wpsSetup = (byte) ((data[11] & 240) >> 4);
                this.peerFlags = (byte) (data[11] & 0xF);

                Logger2.debug(TAG, "params : " + this.pairingChannel + " " + this.wpsSetup + " " + this.peerFlags);
                // Only modes 0 and 1 are accepted; mode 0 also sends the type 23 message after
                // connecting.
                if (!(this.wpsSetup == 1 || this.wpsSetup == 0)) {
                    Logger2.error(TAG, "wpsSetup is not display or pbc");
                    finish(2010);
                    break;
                }

                startPairing(true);
                break;
            default:
                Logger2.error(TAG, "notifyP2pPcPair failed, data err, unknown msgType:" + data[0]);
                finish(2010);
                break;
        }
    }

    /**
     * Runs on the private handler thread. Message 1 performs a cancel: reason 3 before any connect
     * finishes directly with 5; otherwise the platform cancel is posted and CancelConnectCallback
     * picks the next step. Message 3 finishes with 2001 once both success flags are set, clearing
     * them first. Message 4 restarts discovery while retryCount is above zero.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                if (msg.arg1 == 3 && !connectAttempted) {
                    finish(5);
                    break;
                }

                Logger2.debug(TAG, "cancel connect " + msg.arg1);
                GroupState.CANCEL_CONNECT_PC.applyTo(this);

                // cancel connect
                p2pManager.postCancelConnect(new CancelConnectCallback(this, msg.arg1));

                break;
            case 3:
                if (resultReceived && peerConnected) {
                    resultReceived = false;
                    peerConnected = false;
                    finish(2001);
                }
                break;
            case 4:
                if (retryCount > 0) {
                    Logger2.debug(TAG, "cannot find pc in 10s, retry to discover peers again");
                    stopPeerDiscovery();
                    // Passes retry as false, so a 3002 failure on this run ends the session.
                    discoverPeers(false);
                    retryCount--;
                }
                break;
        }

        return true;
    }

    /**
     * Returns the provider MAC once a connect callback has set providerDevice, otherwise null.
     */
    @Override
    public final String getLabel() {
        if (providerDevice == null) {
            Logger2.debug(TAG, "provider device is null");
            return null;
        } else {
            return providerDevice.deviceAddress;
        }
    }

    @Override
    public final String getDetail() {
        return providerIp == null ? null : providerIp.getHostAddress();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public final int getTimeout() {
        return 4096;
    }
}
