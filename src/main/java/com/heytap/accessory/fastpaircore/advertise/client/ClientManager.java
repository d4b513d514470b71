/*
 * Tracks up to five remote client sessions keyed by device address and passes advertising events
 * on to an owner-supplied ConnectionListener. The connection-layer callback admits each accepted
 * connection: it creates a SessionContext and stores it in clients, then, if the routed
 * connection's mode check returns 1, stores a pairing record that pairs sessionListener with that
 * connection. sessionListener then hands each received message to the stored session and drops the
 * session when the client state becomes 2. The static helpers start, stop and query advertising
 * through the advertisers that MessageSender holds. listener must be assigned before any callback
 * event arrives.
 */
package com.heytap.accessory.fastpaircore.advertise.client;

import com.heytap.accessory.fastpaircore.connection.Connection;
import com.heytap.accessory.fastpaircore.connection.ConnectionAccepted;
import com.heytap.accessory.fastpaircore.connection.ConnectionRouter;
import com.heytap.accessory.fastpaircore.connection.MessageSender;
import com.heytap.accessory.fastpaircore.connection.callback.Advertiser;
import com.heytap.accessory.fastpaircore.connection.callback.ClientListener;
import com.heytap.accessory.fastpaircore.connection.callback.ConnectionCallback;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.provider.state.AppConfig;
import com.heytap.accessory.fastpaircore.provider.state.ProviderEventHandler;
import com.heytap.accessory.fastpaircore.provider.state.SessionContext;
import com.heytap.accessory.fastpaircore.sdk.provider.advertise.AdvertisePair;
import com.heytap.accessory.fastpaircore.sdk.provider.advertise.AdvertiseSettings2;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.HashMap;
import java.util.Map;

public class ClientManager {

    private static final String TAG = "ClientManager";

    /**
     * Implemented by the owner of this manager; it receives the lifecycle events that callback
     * forwards and supplies the per-device handler that each new session needs.
     */
    public interface ConnectionListener {
        void onStop();

        void onError(int errorCode);

        /**
         * 广播已被成功设置
         */
        void onAdvertiseSuccess();

        /**
         * 获取指定远端设备管理类
         *
         * @param address 远端设备地址
         * @return 远端设备管理类
         */
        ProviderEventHandler getDeviceManager(String address);
    }

    /**
     * Dereferenced without a null check by every method of callback, so it must be set before the
     * connection layer can call back.
     */
    public ConnectionListener listener;
    /**
     * Sessions keyed by remote address; the initial capacity of 5 matches the admission limit in
     * onConnectionAccepted.
     */
    public Map<String, SessionContext> clients = new HashMap<>(5);

    /**
     * onStop, onAdvertiseSuccess and onError pass straight through to listener;
     * onConnectionAccepted decides whether a new connection becomes a session.
     */
    public final ConnectionCallback callback = new ConnectionCallback() {

        @Override
        public final void onStop() {
            listener.onStop();
        }

        @Override
        public final void onAdvertiseSuccess() {
            listener.onAdvertiseSuccess();
        }

        @Override
        public final void onError(int errorCode) {
            listener.onError(errorCode);
        }

        @Override
        public final void onConnectionAccepted(ConnectionAccepted accepted) {

            // The size check ignores the address, so at the limit even an address already in
            // clients is disconnected, although put would only have replaced its entry. With five
            // sessions stored, a sixth connection is closed and nothing is reported to listener.
            if (clients.size() >= 5) {
                Logger2.error(TAG, "onConnectionAccepted reject. limit: 5, close: " + accepted.address);
                //断开，不回调
                MessageSender.getInstance().disconnect(accepted.address);
                return;
            }

            if (ByteArrayUtils2.isEmpty(accepted.address)) {
                Logger2.error(TAG, "onConnectionAccepted reject. Address is Empty");
                //断开，不回调
                MessageSender.getInstance().disconnect(accepted.address);
                return;
            }

            // A null handler from the listener means no session can be built for this device, so
            // the link is dropped.
            ProviderEventHandler manager = listener.getDeviceManager(accepted.address);
            if (manager == null) {
                Logger2.error(TAG, "onConnectionAccepted reject. Invalid Manager, close: " + accepted.address);
                //断开，不回调
                MessageSender.getInstance().disconnect(accepted.address);
                return;
            }

            // The session is stored before the connection is resolved, so it stays in clients even
            // when no connection is found or the connection is closed below; in this class it is
            // removed only when sessionListener sees state 2.
            SessionContext context = new SessionContext(AppConfig.getInstance().getAppId(), accepted.address, accepted.channelType, manager);
            Logger2.info(TAG, "Add ClientDevice: " + LogMasker.mask(accepted.address));
            // A second accept from the same address replaces the earlier SessionContext.
            clients.put(accepted.address, context);

            MessageSender sender = MessageSender.getInstance();
            ClientListener lis = sessionListener;
            Connection connection = ConnectionRouter.getConnection(accepted);
            if (connection != null) {
                // Only a mode-check result of 1 registers the pairing record; any other result
                // closes the connection.
                switch (connection.checkMode(sender.pairingMode)) {
                    case 1:
                        // The pairing record that pairs sessionListener with this connection,
                        // keyed by address, is put in the sender's table between lock and unlock
                        // of the connection.
                        connection.lock();
                        sender.pairingRecords.put(accepted.address,
                                new MessageSender.PairingRecord(lis, connection));
                        connection.unlock();
                        break;
                    default:
                        connection.close();
                        break;
                }
            }
        }
    };

    /**
     * Receives the per-address events for connections admitted in onConnectionAccepted and routes
     * them to the matching SessionContext.
     */
    private final ClientListener sessionListener = new ClientListener() {

        /*
         * Connection layer event callback
         */
        @Override
        public final void onMessageReceived(String address, byte[] message) {

            // A message from an address that has no session causes that address to be
            // disconnected, not silently dropped.
            SessionContext context = clients.get(address);
            if (context == null) {
                Logger2.error(TAG, "onMessageReceived Failed. Client not exist: " + LogMasker.mask(address) + ", close");
                //没有找到客户端，需要断开
                MessageSender.getInstance().disconnect(address);
                return;
            }

            String hex = HexUtils.bytesToHex(message);
            Logger2.info(TAG, String.format("onMessageReceived: %s", hex));
            context.onMessage(message);
        }

        @Override
        public final void onMessageSent(String address, byte[] message) {
            //nothing
        }

        @Override
        public final void onClientStateChanged(String deviceAddress, int newState, int whichAddress) {
            // Only state 2 is handled: the session is told about the disconnect and then removed,
            // and the remove runs even when no session was stored.
            switch (newState) {
                case 2: {
                    //release client
                    SessionContext context = clients.get(deviceAddress);
                    if (context != null) {
                        context.onDisconnect(deviceAddress);
                    }

                    Logger2.info(TAG, "Rm ClientDevice: " + LogMasker.mask(deviceAddress));
                    clients.remove(deviceAddress);
                }
            }
        }
    };


    /**
     * Always stops the advertiser registered for flag 4, whatever flag startAdvertise was given.
     */
    public static void stopAdvertise() {
        MessageSender sender = MessageSender.getInstance();
        Advertiser ad = sender.getAdvertiser(4);
        if (ad != null) {
            ad.stop();
        }
    }

    /**
     * The advertiser is picked by the settings' connectivity flag. A missing advertiser and a
     * start that returns false both end in the same log line, and the caller gets no result.
     */
    public static void startAdvertise(AdvertiseSettings2 settings, AdvertisePair pair) {
        MessageSender sender = MessageSender.getInstance();
        Advertiser adKit = sender.getAdvertiser(settings.getConnectivityFlag());
        if (!(adKit != null && adKit.start(settings, pair))) {
            Logger2.error(TAG, "startAdvertise Failed");
        }
    }

    /**
     * Reports false when no advertiser is registered for the flag.
     */
    public static boolean isAdvertising(int connectivityFlag) {
        MessageSender sender = MessageSender.getInstance();
        Advertiser ad = sender.getAdvertiser(connectivityFlag);
        if (ad == null) {
            return false;
        }
        return ad.isAdvertising();
    }
}
