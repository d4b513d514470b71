/*
 * Owns a Wi-Fi P2P channel bound to the "sc_daemon" looper and keeps the group and connection info
 * that the callback classes store under the shared lock. It checks a peer's advertised group
 * (role, SSID, passphrase, frequency and band support) before copying it into a confirmation. It
 * also asks a vendor Wi-Fi manager, loaded by class name through reflection, for channel lists and
 * capability values. Each of those queries returns null or 0 when that class or method is
 * unavailable. After a disconnect the channel is dropped and created again on the next getChannel.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.utils.HandlerThreadPool;
import com.heytap.accessory.fastpaircore.utils.P2pUtils;

import java.util.Objects;

public class WifiP2pController {
    static final String TAG = "WifiP2pController";
    /**
     * Monitor for group, connectionInfo and the two received flags, which GroupInfoCallback and
     * ConnectionInfoCallback write before calling notify on it.
     */
    final Object lock = new Object();
    private Looper looper;
    WifiP2pGroup group = null;
    WifiP2pInfo connectionInfo = null;
    boolean connectionInfoReceived = false;
    boolean groupInfoReceived = false;
    private Context context = null;
    WifiP2pManager p2pManager = null;
    WifiManager wifiManager = null;
    private WifiP2pManager.Channel channel;
    private ChannelListener channelListener = new ChannelListener();
    /**
     * Null when the reflected class could not be created, and then every capability query below
     * gives null or 0.
     */
    Object oplusWifiManager = null;

    public WifiP2pController(Context context) {
        this.context = context;
        this.p2pManager = (WifiP2pManager)context.getSystemService("wifip2p");
        this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
        this.looper = HandlerThreadPool.getInstance().getLooper("sc_daemon");
        // Throws NullPointerException when the pool has no looper, before any channel is created.
        Objects.requireNonNull(this.looper);
        this.channel = this.p2pManager.initialize(this.context, this.looper, this.channelListener);
        this.oplusWifiManager = this.createOplusWifiManager();
    }

    public static String getDeviceName() {
        String name = P2pUtils.getP2pDeviceName();
        // Maps a null P2P device name to "".
        return name == null ? "" : name;
    }

    /**
     * Acts only when the peer's params carry a non-empty SSID and passphrase, and when that SSID,
     * passphrase and group frequency all equal the confirmation's. For example, "G", "p" and 5180
     * on both sides sets status 3 for the calling side and copies the peer MAC in lower case. A
     * null confirmation SSID never matches.
     */
    static void markIfMatches(P2pNegoConfirm confirm, P2pNegoParams params, boolean isSeeker) {
        if (!TextUtils.isEmpty(params.groupSsid) && !TextUtils.isEmpty(params.groupPass)) {
            if (params.groupSsid.equals(confirm.ssid) && params.groupPass.equals(confirm.passphrase) && params.groupFreq == confirm.opFreq) {
                if (!TextUtils.isEmpty(params.mac)) {
                    confirm.tgCmac = params.mac.toLowerCase();
                }

                if (isSeeker) {
                    confirm.seekerStatus = (byte)3;
                } else {
                    confirm.providerStatus = (byte)3;
                }

            }
        }
    }

    /**
     * On success it copies the peer's frequency, SSID and passphrase into the confirmation and
     * returns true. On failure it logs and returns false, leaving the confirmation as it was.
     */
    final boolean fillAlongStun(P2pNegoConfirm confirm, P2pNegoParams params) {
        if (this.isGroupInfoFine(params)) {
            confirm.opFreq = params.groupFreq;
            confirm.ssid = params.groupSsid;
            confirm.passphrase = params.groupPass;
            return true;
        } else {
            P2pNegoLogger.logError(TAG, "the group info is not fine :" + params);
            return false;
        }
    }

    /**
     * Every condition has to hold: role 1 or 2, a non-empty SSID, a passphrase of 1 to 63
     * characters, and a nonzero frequency that WifiChannelUtils accepts.
     */
    private boolean isGroupInfoFine(P2pNegoParams params) {
        if (params.groupRole == 1 || params.groupRole == 2) {
            if (params.groupSsid != null && params.groupSsid.length() > 0) {
                if (params.groupPass != null && params.groupPass.length() > 0 && params.groupPass.length() <= 63) {
                    if (params.groupFreq != 0 && WifiChannelUtils.isValidChannel(params.groupFreq)) {
                        int freq = params.groupFreq;
                        boolean bandSupported = false;
                        // A 2.4 GHz frequency is accepted outright. A 5 GHz one also needs a
                        // WifiManager that reports 5 GHz support, so 5180 fails on a device
                        // without it.
                        if (WifiChannelUtils.is2GhzChannel(freq)) {
                            bandSupported = true;
                        } else if (WifiChannelUtils.is5GhzChannel(freq) && this.wifiManager != null && this.wifiManager.is5GHzBandSupported()) {
                            bandSupported = true;
                        }

                        if (bandSupported) {
                            Logger2.error(TAG, "freq: " + freq + ", is5GHzBandSupported: " + this.wifiManager.is5GHzBandSupported());
                            return true;
                        }
                    }
                }
            }
        }

        Logger2.error(TAG, "isConnectedGroupInfoFine: false");
        return false;
    }

    /**
     * Synchronized on the controller itself rather than on lock, so it cannot interleave with
     * getChannel.
     */
    private synchronized void clearChannel() {
        this.channel = null;
    }

    /**
     * Creates the channel again when a disconnect has cleared it, so callers get a fresh channel
     * instead of null.
     */
    final synchronized WifiP2pManager.Channel getChannel() {
        if (this.channel == null) {
            this.channel = this.p2pManager.initialize(this.context, this.looper, this.channelListener);
        }

        return this.channel;
    }

    /**
     * Calls the reflected getSupportedChannels(int) with the given band. A missing method or any
     * failure during the call is logged and gives null.
     */
    public final int[] getSupportedChannels(int band) {
        if (this.oplusWifiManager == null) {
            P2pNegoLogger.logError(TAG, "getSupportedChannels fail as mOplusWifiManager == null");
            return null;
        } else {
            try {
                return (int[])this.oplusWifiManager.getClass().getMethod("getSupportedChannels", Integer.TYPE).invoke(this.oplusWifiManager, band);
            } catch (NoSuchMethodException e) {
                P2pNegoLogger.logError(TAG, e.toString());
            } catch (Exception e) {
                P2pNegoLogger.logError(TAG, e.toString());
            }

            return null;
        }
    }

    public final int getWifiPhyCapacity() {
        if (this.oplusWifiManager == null) {
            P2pNegoLogger.logError(TAG, "getWifiPhyCapacity fail as mOplusWifiManager == null");
            return 0;
        } else {
            try {
                // Calls getPHYCapacity with argument 0. A missing method, a failed call or a null
                // result, whose unboxing throws, all give 0.
                return (Integer)this.oplusWifiManager.getClass().getMethod("getPHYCapacity", Integer.TYPE).invoke(this.oplusWifiManager, 0);
            } catch (NoSuchMethodException e) {
                P2pNegoLogger.logError(TAG, e.toString());
            } catch (Exception e) {
                P2pNegoLogger.logError(TAG, e.toString());
            }

            return 0;
        }
    }

    /**
     * Calls the reflected no-argument getDBSCapacity and returns 0 on any failure.
     */
    public final int getDbsCapacity() {
        if (this.oplusWifiManager == null) {
            P2pNegoLogger.logError(TAG, "getDBSCapacity fail as mOplusWifiManager == null");
            return 0;
        } else {
            try {
                return (Integer)this.oplusWifiManager.getClass().getMethod("getDBSCapacity").invoke(this.oplusWifiManager);
            } catch (Exception e) {
                P2pNegoLogger.logError(TAG, e.toString());
                return 0;
            }
        }
    }

    /**
     * Calls the reflected no-argument getAvoidChannels and returns null on any failure.
     */
    public final int[] getAvoidChannels() {
        if (this.oplusWifiManager == null) {
            P2pNegoLogger.logError(TAG, "getAvoidFreqs fail as mOplusWifiManager == null");
            return null;
        } else {
            try {
                return (int[])this.oplusWifiManager.getClass().getMethod("getAvoidChannels").invoke(this.oplusWifiManager);
            } catch (NoSuchMethodException e) {
                P2pNegoLogger.logError(TAG, e.toString());
            } catch (Exception e) {
                P2pNegoLogger.logError(TAG, e.toString());
            }

            return null;
        }
    }

    /**
     * Loads the vendor class by name and calls its Context constructor. It returns null when the
     * class or constructor is missing or construction throws.
     */
    private Object createOplusWifiManager() {
        Class[] parameterTypes = new Class[]{Context.class};
        Object[] arguments = new Object[]{this.context};

        try {
            return Class.forName("android.net.wifi.OplusWifiManager").getConstructor(parameterTypes).newInstance(arguments);
        } catch (Exception e) {
            P2pNegoLogger.logError(TAG, e.toString());
            return null;
        }
    }

    /**
     * Inner class, so it can reach the enclosing controller and clear its channel on disconnect.
     * The next getChannel then initializes a new one.
     */
    final class ChannelListener implements WifiP2pManager.ChannelListener {
        @Override
        public final void onChannelDisconnected() {
            P2pNegoLogger.logDebug(TAG, "onChannelDisconnected");
            WifiP2pController.this.clearChannel();
        }
    }
}
