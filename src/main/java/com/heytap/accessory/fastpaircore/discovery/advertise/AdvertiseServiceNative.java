/*
 * Exposes a Binder peripheral service that advertises this device for fast pairing and relays the
 * pairing conversation between the core state machine and one client callback. startAdvertising
 * stores the client's setting and callback, registers the listener with AppConfig and calls
 * prepare(false). The listener's onAdvertiseRequested builds the advertise payload from the stored
 * setting, and its per-tag handlers turn pairing events into DeviceInfo updates and client
 * callbacks. The client replies through connect and setDeviceFlag, which post events back to the
 * handler for the device's tag. startAdvertising must run before those replies or any event,
 * because advertiseSetting is read without a null check.
 */
package com.heytap.accessory.fastpaircore.discovery.advertise;

import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.heytap.accessory.api.IPeripheralCallback;
import com.heytap.accessory.api.IPeripheralService;
import com.heytap.accessory.bean.AdvertiseSetting;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.fastpaircore.discovery.scan.ScanService;
import com.heytap.accessory.fastpaircore.log.CoreLogger;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pairing.PairedDeviceManager;
import com.heytap.accessory.fastpaircore.session.DeviceSession;
import com.heytap.accessory.fastpaircore.pairing.gatt.GattSession;
import com.heytap.accessory.fastpaircore.nego.p2p.ProviderNegoSession;
import com.heytap.accessory.fastpaircore.p2pgo.GroupCallback;
import com.heytap.accessory.fastpaircore.p2pgo.GroupOwnerImpl;
import com.heytap.accessory.fastpaircore.p2pgo.P2pDevice;
import com.heytap.accessory.fastpaircore.provider.state.AdvertiseListener;
import com.heytap.accessory.fastpaircore.provider.state.AppConfig;
import com.heytap.accessory.fastpaircore.provider.state.ProviderEvent;
import com.heytap.accessory.fastpaircore.provider.state.ProviderEventHandler;
import com.heytap.accessory.fastpaircore.provider.state.ProviderEventType;
import com.heytap.accessory.fastpaircore.provider.state.SeekerDevice;
import com.heytap.accessory.fastpaircore.sdk.provider.advertise.AccountKeyData;
import com.heytap.accessory.fastpaircore.sdk.provider.advertise.AdvertisePair;
import com.heytap.accessory.fastpaircore.sdk.provider.advertise.AdvertiseSettings2;
import com.heytap.accessory.fastpaircore.sdk.provider.advertise.ModelIdData;
import com.heytap.accessory.fastpaircore.sdk.provider.advertise.PairingAdvertiseData;
import com.heytap.accessory.fastpaircore.sdk.provider.advertise.SpecificDataException;
import com.heytap.accessory.fastpaircore.utils.AppContext;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

/**
 * One process-wide instance, reached through getInstance. Its fields hold the state of the current
 * advertise session, shared by the Binder entry points and the listener callbacks.
 */
public class AdvertiseServiceNative extends IPeripheralService.Stub {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference whose
     * construction other threads have not yet seen.
     */
    private static volatile AdvertiseServiceNative instance;
    /**
     * Set by startAdvertising and read by connect, chooseKeyType, sendAdvertiseConnectType and
     * onAdvertiseRequested. It stays null until the first startAdvertising.
     */
    private AdvertiseSetting advertiseSetting;
    /**
     * Replaced on each startAdvertising. The event handlers call it inside try blocks that catch
     * Exception, so a failing or missing callback is only printed.
     */
    private IPeripheralCallback callback;
    private AppConfig pairManager = AppConfig.getInstance();
    private PairedDeviceManager deviceInfoStore = PairedDeviceManager.getInstance();
    /**
     * The rdi used by the last advertise that was not a cancel advertise. onAdvertiseSuccess sends
     * it to the client before reporting success, and nothing here clears it.
     */
    private byte[] rdi;
    /**
     * True only after onAdvertiseSuccess has reached the client, and false again after a stop or
     * error callback is delivered. startAdvertising uses it to decide whether to tell the old
     * callback that advertising stopped.
     */
    private boolean advertising = false;

    /**
     * Gives AppConfig a fresh provider negotiation session. It reuses the GATT session already
     * held by DeviceSession when one exists, so both objects share the same GATT session.
     */
    private AdvertiseServiceNative() {
        this.pairManager.setNegoSession(new ProviderNegoSession());
        DeviceSession deviceSession = DeviceSession.INSTANCE;
        this.pairManager.setGattSession(deviceSession.getGattSession() == null ? new GattSession() : deviceSession.getGattSession());
    }

    @Override // com.heytap.accessory.api.IPeripheralService
    public void connect(com.heytap.accessory.bean.DeviceInfo deviceInfo, int result) throws RemoteException {
        int flagHigh;
        Logger2.info("AdvertiseServiceNative", "responseConnect, pid: " + Binder.getCallingPid());
        if (deviceInfo == null) {
            Logger2.warn("AdvertiseServiceNative", "responseConnect failed, deviceInfo is null");
            return;
        }
        if (1 != deviceInfo.getPairState()) {
            Logger2.warn("AdvertiseServiceNative", "responseConnect failed, deviceInfo pairState: " + deviceInfo.getPairState() + ", ble_mac: " + deviceInfo.getBleMac());
            return;
        }
        Logger2.debug("AdvertiseServiceNative", "responseConnect, result: " + result + ", ble_mac: " + LogMasker.mask(deviceInfo.getBleMac()));
        // Map the setting's connect type bits to optional pair type flags
        int connectType = this.advertiseSetting.getConnectType();
        StringBuilder sb = new StringBuilder();
        sb.append("getOptionalPairType");
        int pairType = 0;
        if ((connectType & 2) != 0) {
            sb.append(", p2p");
            // Plain assignment is enough because this is the first flag that can be set.
            pairType = 8192;
        }
        if ((connectType & 1) != 0) {
            sb.append(", bt");
            pairType |= 0x4000;
        }
        if ((connectType & 4) != 0) {
            sb.append(", ble");
            pairType |= 0x8000;
        }
        if ((connectType & 8) != 0) {
            sb.append(", network connect");
            pairType |= 0x800;
        }
        if ((connectType & 16) != 0) {
            sb.append(", lan connect");
            pairType |= 0x400;
        }
        Logger2.debug("AdvertiseServiceNative", sb.append(", ").append(HexUtils.intToHex(pairType)).toString());
        if (pairType == 0) {
            Logger2.warn("AdvertiseServiceNative", "responseConnect failed, unknown connect type");
            return;
        }
        // Results 1 to 4 are passed on unchanged as the connect_result byte. Any other value
        // throws IllegalArgumentException to the caller, and no event is posted.
        if (1 == result) {
            Logger2.info("AdvertiseServiceNative", "getConnectResult, agree");
            flagHigh = 1;
        } else if (2 == result) {
            Logger2.info("AdvertiseServiceNative", "getConnectResult, reject");
            flagHigh = 2;
        } else if (4 == result) {
            Logger2.info("AdvertiseServiceNative", "getConnectResult, authentication customize");
            flagHigh = 4;
        } else if (3 == result) {
            Logger2.info("AdvertiseServiceNative", "getConnectResult, authentication pin");
            flagHigh = 3;
        } else {
            throw new IllegalArgumentException("invalid connect result: " + result);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("optional_pair_type", pairType);
        bundle.putByte("connect_result", (byte) flagHigh);
        // The answer goes to the handler AppConfig holds for the device's tag. It uses the same
        // SEEKER_REQUEST_CONNECT type that the listener receives as the incoming request.
        ProviderEventHandler handler = this.pairManager.findEventHandler(deviceInfo.getTag());
        if (null == handler) {
            Logger2.warn("AdvertiseServiceNative", "responseConnect failed, ProviderPairEventManager is null!");
        } else {
            handler.notifyEvent(ProviderEvent.ofTypeWithExtras(ProviderEventType.SEEKER_REQUEST_CONNECT, bundle));
        }
    }

    @Override // com.heytap.accessory.api.IPeripheralService
    public void setDeviceFlag(com.heytap.accessory.bean.DeviceInfo deviceInfo, boolean isSuccess) throws RemoteException {
        Logger2.info("AdvertiseServiceNative", "responseAuthenticate, pid: " + Binder.getCallingPid());
        if (deviceInfo == null) {
            Logger2.warn("AdvertiseServiceNative", "responseAuthenticate failed, deviceInfo is null");
            return;
        }
        ProviderEventHandler handler = this.pairManager.findEventHandler(deviceInfo.getTag());
        if (handler == null) {
            Logger2.warn("AdvertiseServiceNative", "responseAuthenticate Failed. ProviderPairEventManager is null");
        } else if (1 != deviceInfo.getPairState()) {
            Logger2.warn("AdvertiseServiceNative", "responseAuthenticate failed, deviceInfo pairState: " + deviceInfo.getPairState());
        } else if (isSuccess) {
            Logger2.info("AdvertiseServiceNative", "responseAuthenticate, accept connect");
            Bundle bundle = new Bundle();
            bundle.putInt("auth_code", 1);
            bundle.putInt("error_code", 0);
            handler.notifyEvent(ProviderEvent.ofTypeWithExtras(ProviderEventType.SEEKER_SEND_AUTH_DATA, bundle));
        } else {
            Logger2.warn("AdvertiseServiceNative", "responseAuthenticate, refuse connect");
            Bundle bundle2 = new Bundle();
            bundle2.putInt("auth_code", 0);
            bundle2.putInt("error_code", 2);
            handler.notifyEvent(ProviderEvent.ofTypeWithExtras(ProviderEventType.SEEKER_SEND_AUTH_DATA, bundle2));
        }
    }

    /**
     * Double-checked locking: the unsynchronized first read avoids taking the class lock once the
     * instance exists, and the second read inside the lock stops two threads from both
     * constructing one.
     */
    public static AdvertiseServiceNative getInstance() {
        if (instance == null) {
            synchronized (AdvertiseServiceNative.class) {
                if (instance == null) {
                    instance = new AdvertiseServiceNative();
                }
            }
        }
        return instance;
    }

    @Override // com.heytap.accessory.api.IPeripheralService
    public synchronized void startAdvertising(AdvertiseSetting setting, IPeripheralCallback callback) throws RemoteException {
        Logger2.info("AdvertiseServiceNative", "startAdvertising, pid: " + Binder.getCallingPid());
        if (callback == null) {
            Logger2.debug("AdvertiseServiceNative", "callback is null");
        }
        this.advertiseSetting = setting;
        this.pairManager.getGroupConfig().setGoIntent(setting.getGoIntent());
        this.pairManager.getGroupConfig().setPort(setting.getPort());
        // If an earlier session is live, its callback hears onAdvertiseStopped before it is
        // replaced, so that client is not left believing it is still advertising. A
        // RemoteException from it is logged and does not stop the new start.
        IPeripheralCallback iPeripheralCallback = this.callback;
        if (iPeripheralCallback != null && this.advertising) {
            try {
                iPeripheralCallback.onAdvertiseStopped();
            } catch (RemoteException e) {
                Logger2.error("AdvertiseServiceNative", "callbackPreAdvertise failed", e);
            }
        }
        if (this.callback != callback) {
            this.callback = callback;
        }
        // Registered on every start so AppConfig reports to this instance's listener, whose
        // methods read the fields just updated.
        this.pairManager.setAdvertiseListener(this.listener);
        // If the check fails, error 100 is reported through the listener and prepare() does not
        // run.
        if (!this.pairManager.isAvailable(4)) {
            this.listener.onAdvertiseError(100);
            return;
        }
        // The advertise payload is not built here; it is assembled from advertiseSetting in the
        // listener's onAdvertiseRequested.
        this.pairManager.prepare(false);
    }

    /**
     * Looks up the pairing record by tag in PairedDeviceManager. It returns null when
     * handleRequestConnect has not yet created one for that tag.
     */
    private DeviceInfo getDeviceInfo(String tag) {
        return this.deviceInfoStore.getDeviceInfo(tag);
    }

    /**
     * Creates the DeviceInfo for a new tag and stores it, or reuses the existing one, and
     * refreshes its id, name and role. The BLE MAC and Bluetooth name are copied only when the
     * link type is 4. Pair state 1 is set before the client is asked, because connect and
     * setDeviceFlag reject any other state. The seeker address travels to the client as the bytes
     * of the string.
     */
    private void handleRequestConnect(SeekerDevice device) {
        if (device == null) {
            Logger2.warn("AdvertiseServiceNative", "handleRequestConnect Failed. Device is null");
            return;
        }
        DeviceInfo deviceInfo = this.deviceInfoStore.getDeviceInfo(device.getTag());
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setTag(device.getTag());
            this.deviceInfoStore.putDeviceInfo(deviceInfo.getTag(), deviceInfo);
        }
        deviceInfo.setDeviceId(device.getDeviceId());
        deviceInfo.setName(device.getName());
        deviceInfo.setDeviceRole(1);
        if (device.getLinkType() == 4) {
            deviceInfo.setBleMac(device.getAddress());
            deviceInfo.setBluetoothName(device.getName());
        }
        Logger2.debug("AdvertiseServiceNative", "Create DeviceInfo, tag: " + LogMasker.mask(device.getTag()) + ", remoteDeviceId: " + LogMasker.maskId(device.getDeviceId()) + ", name: " + device.getName());
        deviceInfo.setPairState(1);
        Message message = new Message();
        message.getBundle().putByteArray("key_msg_connect_data", device.getAddress().getBytes());
        try {
            Logger2.info("AdvertiseServiceNative", "RequestConnect Done, wait for response");
            this.callback.onRequestConnect(deviceInfo, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the seeker's auth_data bytes to the client unchanged. It needs the DeviceInfo
     * created earlier by handleRequestConnect and does not check pair state. The client's decision
     * comes back through setDeviceFlag.
     */
    private void handleSendAuthData(SeekerDevice device, ProviderEvent event) {
        if (device == null) {
            Logger2.warn("AdvertiseServiceNative", "handleSendAuthData Failed. Device is null");
            return;
        }
        if (event == null) {
            Logger2.warn("AdvertiseServiceNative", "handleSendAuthData Failed. Event is null");
            return;
        }
        DeviceInfo deviceInfo = getDeviceInfo(device.getTag());
        if (deviceInfo == null) {
            Logger2.warn("AdvertiseServiceNative", "handleSendAuthData Failed. DeviceInfo is null");
            return;
        }
        byte[] authData = event.getExtras().getByteArray("auth_data");
        Message message = new Message();
        message.getBundle().putByteArray("key_msg_auth_data", authData);
        try {
            this.callback.onRequestAuthenticate(deviceInfo, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.info("AdvertiseServiceNative", "RequestAuthenticate Done, wait for response");
    }

    /**
     * Turns the setting's key type into the core's key type: setting 1 is sent as 0, setting 2 as
     * 2. Any other value is only logged and no event is posted. A model id that formats to
     * "2B1488" is always sent as key type 2, whatever the setting says.
     */
    private void chooseKeyType(ProviderEventHandler handler) {
        int keyType = this.advertiseSetting.getKeyType();
        Logger2.info("AdvertiseServiceNative", "Choose keyType: " + keyType);
        if ("2B1488".equals(HexUtils.formatModelId(this.advertiseSetting.getModelId()))) {
            Logger2.debug("AdvertiseServiceNative", "2B1488 is forced to use ukey2");
            keyType = 2;
        }
        Bundle bundle = new Bundle();
        if (keyType == 1) {
            bundle.putInt("key_type", 0);
            handler.notifyEvent(ProviderEvent.ofTypeWithExtras(ProviderEventType.CHOOSE_KEY_TYPE, bundle));
            return;
        }
        if (keyType == 2) {
            bundle.putInt("key_type", 2);
            handler.notifyEvent(ProviderEvent.ofTypeWithExtras(ProviderEventType.CHOOSE_KEY_TYPE, bundle));
            return;
        }
        Logger2.warn("AdvertiseServiceNative", "choose key failed, type: " + keyType);
    }

    /**
     * Writes the raw connect type bits, not the mapped flags that connect sends, into the event's
     * own extras and posts that bundle back. For example, connect type 3 goes out here as 3, while
     * connect sends 0x6000.
     */
    private void sendAdvertiseConnectType(ProviderEventHandler handler, Bundle bundle) {
        bundle.putInt("optional_pair_type", this.advertiseSetting.getConnectType());
        handler.notifyEvent(ProviderEvent.ofTypeWithExtras(ProviderEventType.GET_ADVERTISE_CONNECT_TYPE, bundle));
    }

    /**
     * Sets pair state 2 before notifying the client and does not check the previous state. A later
     * SEEKER_CONNECT_FAILED for the same tag is therefore dropped by handlePairFailure.
     */
    private void handlePairSuccess(SeekerDevice device) {
        if (device == null) {
            Logger2.warn("AdvertiseServiceNative", "handlePairSuccess Failed. Device is null");
            return;
        }
        Logger2.info("AdvertiseServiceNative", "fast pair complete!");
        DeviceInfo deviceInfo = getDeviceInfo(device.getTag());
        if (deviceInfo == null) {
            Logger2.warn("AdvertiseServiceNative", "handleConnected Failed. DeviceInfo is null");
            return;
        }
        try {
            deviceInfo.setPairState(2);
            this.callback.onPairSuccess(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.info("AdvertiseServiceNative", "PairSuccess");
    }

    /**
     * Only a device still in pair state 1 is reported. It is reset to 0 first, so a repeated
     * failure for the same tag is dropped. The error code is read from the event extras, and
     * Bundle.getInt yields 0 when it is absent.
     */
    private void handlePairFailure(SeekerDevice device, ProviderEvent event) {
        if (device == null) {
            Logger2.warn("AdvertiseServiceNative", "handlePairFailure Failed. Device is null");
            return;
        }
        Logger2.warn("AdvertiseServiceNative", LogMasker.mask(device.getAddress()) + " connect failed!");
        DeviceInfo deviceInfo = getDeviceInfo(device.getTag());
        if (deviceInfo == null) {
            Logger2.warn("AdvertiseServiceNative", "handlePairFailure Failed. DeviceInfo is null");
            return;
        }
        if (deviceInfo.getPairState() != 1) {
            Logger2.warn("AdvertiseServiceNative", "drop SEEKER_CONNECT_FAILED, isn't pairing");
            return;
        }
        try {
            deviceInfo.setPairState(0);
            int errorCode = event.getExtras().getInt("error_code");
            Message message = new Message();
            message.getBundle().putInt("key_msg_error_code", errorCode);
            this.callback.onPairFailure(deviceInfo, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.warn("AdvertiseServiceNative", "PairFailure");
    }

    /**
     * Records which transports the seeker paired over, using the same flags that connect produces:
     * 0x8000 BLE, 0x4000 BT, 0x2000 or 0x1000 P2P, 0x400 LAN. BLE and BT both read
     * pair_bt_address, so 0xC000 puts one address into both MAC fields. The 0x800 flag updates
     * nothing here. Each LAN notification adds its BSSID to the device's list.
     */
    private void handlePairedInfoNotify(SeekerDevice device, ProviderEvent event) {
        if (device == null) {
            Logger2.warn("AdvertiseServiceNative", "handlePairedInfoNotify Failed. Device is null");
            return;
        }
        int pairType = event.getExtras().getInt("optional_pair_type");
        Bundle bundle = event.getExtras();
        DeviceInfo deviceInfo = getDeviceInfo(device.getTag());
        if (deviceInfo == null) {
            Logger2.warn("AdvertiseServiceNative", "handlePairedInfoNotify Failed. DeviceInfo is null");
            return;
        }
        Logger2.debug("AdvertiseServiceNative", "handlePairedInfoNotify, Optional PairType: " + HexUtils.intToHex(pairType));
        if ((0x8000 & pairType) != 0) {
            deviceInfo.setBlePaired(true);
            deviceInfo.setBleMac(bundle.getString("pair_bt_address"));
        }
        if ((pairType & 0x4000) != 0) {
            deviceInfo.setBtPaired(true);
            deviceInfo.setBtMac(bundle.getString("pair_bt_address"));
        }
        if ((pairType & 0x2000) != 0 || (pairType & 0x1000) != 0) {
            deviceInfo.setP2pPaired(true);
            deviceInfo.setP2pIp(bundle.getString("p2p_ip"));
            deviceInfo.setP2pMac(bundle.getString("p2p_mac_address"));
        }
        if ((pairType & 0x400) != 0) {
            deviceInfo.setLANPaired(true);
            deviceInfo.setLANIp(bundle.getString("lan_ip"));
            deviceInfo.addLANPairedBssid(bundle.getString("lan_bssid"));
        }
    }

    /**
     * The single listener that startAdvertising hands to AppConfig. It reaches the outer
     * instance's fields directly, so it always acts on the most recent setting and callback.
     */
    private AdvertiseListener listener = new AdvertiseListener() {

        @Override // com.heytap.accessory.fastpaircore.provider.state.AdvertiseListener
        public final ProviderEventHandler getEventHandler(String tag) {
            return new ProviderEventHandler() {

                @Override // com.heytap.accessory.fastpaircore.provider.state.ProviderEventHandler
                public final void handleEvent(Object object) {
                    ProviderEvent event = (ProviderEvent) object;
                    // CHOOSE_KEY_TYPE and GET_ADVERTISE_CONNECT_TYPE are answered at once by
                    // posting an event of the same type through this handler. The seeker events
                    // are forwarded to the client, whose replies come back through connect and
                    // setDeviceFlag. SEEKER_GENERATE_SECRET_KEY is only logged.
                    switch (event.getType()) {
                        case CHOOSE_KEY_TYPE:
                            AdvertiseServiceNative.this.chooseKeyType(this);
                            return;
                        case SEEKER_GENERATE_SECRET_KEY:
                            Logger2.warn("AdvertiseServiceNative", "preset key is unavailable");
                            return;
                        case SEEKER_REQUEST_CONNECT:
                            AdvertiseServiceNative.this.handleRequestConnect((SeekerDevice) getDevice());
                            return;
                        case SEEKER_SEND_AUTH_DATA:
                            AdvertiseServiceNative.this.handleSendAuthData((SeekerDevice) getDevice(), event);
                            return;
                        case SEEKER_CONNECTED:
                            AdvertiseServiceNative.this.handlePairSuccess((SeekerDevice) getDevice());
                            return;
                        case SEEKER_CONNECT_FAILED:
                            AdvertiseServiceNative.this.handlePairFailure((SeekerDevice) getDevice(), event);
                            return;
                        case PAIRED_INFO_NOTIFY:
                            AdvertiseServiceNative.this.handlePairedInfoNotify((SeekerDevice) getDevice(), event);
                            return;
                        case GET_ADVERTISE_CONNECT_TYPE:
                            AdvertiseServiceNative.this.sendAdvertiseConnectType(this, event.getExtras());
                            return;
                        default:
                            CoreLogger.error("CORE", "Unexpected value: " + event.getType());
                            return;
                    }
                }
            };
        }

        @Override // com.heytap.accessory.fastpaircore.provider.state.AdvertiseListener
        public final void onAdvertiseRequested() {
            int maxAttempts = DeviceSession.INSTANCE.getConnectionAttempts();
            int advType = AdvertiseServiceNative.this.advertiseSetting.getAdvertiseType();
            byte[] rdi = AdvertiseServiceNative.this.pairManager.getRdi();
            Logger2.debug("AdvertiseServiceNative", "onPrepared, advType : " + advType);
            if (advType == 2) {
                try {
                    Logger2.info("AdvertiseServiceNative", "start fast pair(account key) advertise isCancel: " + AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv());
                    // Map connect type bits to advertised pair type flags
                    int connectType = AdvertiseServiceNative.this.advertiseSetting.getConnectType();
                    int realAdvertiseType = 0;
                    StringBuilder sb = new StringBuilder();
                    sb.append("getAdvPairType");
                    if ((connectType & 2) != 0) {
                        sb.append(", p2p");
                        realAdvertiseType = 0 | 32;
                    }
                    if ((connectType & 1) != 0) {
                        sb.append(", bt");
                        realAdvertiseType |= 64;
                    }
                    if ((connectType & 4) != 0) {
                        sb.append(", ble");
                        realAdvertiseType |= 128;
                    }
                    if ((connectType & 8) != 0) {
                        sb.append(", network connect");
                        realAdvertiseType |= 16;
                    }
                    if ((connectType & 16) != 0) {
                        sb.append(", lan connect");
                        realAdvertiseType |= 8;
                    }
                    Logger2.debug("AdvertiseServiceNative", sb.append(", ").append(HexUtils.intToHex(realAdvertiseType)).toString());
                    AppConfig appConfig = AdvertiseServiceNative.this.pairManager;
                    // Duration and mode come from the client setting, while TX power is always 4
                    // in all three branches.
                    AdvertiseSettings2 build = new AdvertiseSettings2.AdvertiseSettingsBuilder().setDurationMillis(AdvertiseServiceNative.this.advertiseSetting.getDurationMillis()).setAdvertiseMode(AdvertiseServiceNative.this.advertiseSetting.getAdvertiseMode()).setTxPowerLevel(4).build();
                    AccountKeyData build2 = new AccountKeyData.AccountKeyDataBuilder().useAccountKey().setAdditionData(AdvertiseServiceNative.this.advertiseSetting.getAdditionData()).setConnectionAttempts(maxAttempts).setCancel(AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv()).build();
                    PairingAdvertiseData.PairingAdvertiseDataBuilder dataBuilder = new PairingAdvertiseData.PairingAdvertiseDataBuilder(AdvertiseServiceNative.this.advertiseSetting.getMajor(), realAdvertiseType);
                    // A cancel advertise reuses the rdi supplied in the setting when it has one,
                    // so the cancel carries the same identifier as the advertise it cancels.
                    if (AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv() && AdvertiseServiceNative.this.advertiseSetting.getRdi() != null) {
                        rdi = AdvertiseServiceNative.this.advertiseSetting.getRdi();
                    }
                    appConfig.startAdvertise(build, AdvertisePair.create(build2, dataBuilder.setRdi(rdi).setNickName(AdvertiseServiceNative.this.advertiseSetting.getNickName()).build()));
                    // Only a normal advertise records its rdi. A cancel leaves the stored value,
                    // and so the rdi reported on success, untouched.
                    if (!AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv()) {
                        AdvertiseServiceNative.this.rdi = rdi;
                    }
                } catch (SpecificDataException e) {
                    // A SpecificDataException here is only logged. onAdvertiseError is not called,
                    // so the client gets no failure callback from this path.
                    Logger2.warn("AdvertiseServiceNative", "fast pair(account key) advertise exception");
                    e.printStackTrace();
                }
            } else if (advType != 0) {
                if (advType == 1) {
                    try {
                        Logger2.info("AdvertiseServiceNative", "start fast pair(modelId) advertise, connect type: " + AdvertiseServiceNative.this.advertiseSetting.getConnectType() + " isCancel: " + AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv());
                        int connectType2 = AdvertiseServiceNative.this.advertiseSetting.getConnectType();
                        int realAdvertiseType2 = 0;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("getAdvPairType");
                        if ((connectType2 & 2) != 0) {
                            sb2.append(", p2p");
                            realAdvertiseType2 = 0 | 32;
                        }
                        if ((connectType2 & 1) != 0) {
                            sb2.append(", bt");
                            realAdvertiseType2 |= 64;
                        }
                        if ((connectType2 & 4) != 0) {
                            sb2.append(", ble");
                            realAdvertiseType2 |= 128;
                        }
                        if ((connectType2 & 8) != 0) {
                            sb2.append(", network connect");
                            realAdvertiseType2 |= 16;
                        }
                        if ((connectType2 & 16) != 0) {
                            sb2.append(", lan connect");
                            realAdvertiseType2 |= 8;
                        }
                        Logger2.debug("AdvertiseServiceNative", sb2.append(", ").append(HexUtils.intToHex(realAdvertiseType2)).toString());
                        AppConfig appConfig2 = AdvertiseServiceNative.this.pairManager;
                        AdvertiseSettings2 build3 = new AdvertiseSettings2.AdvertiseSettingsBuilder().setDurationMillis(AdvertiseServiceNative.this.advertiseSetting.getDurationMillis()).setAdvertiseMode(AdvertiseServiceNative.this.advertiseSetting.getAdvertiseMode()).setTxPowerLevel(4).build();
                        AccountKeyData build4 = new AccountKeyData.AccountKeyDataBuilder().setModelId(AdvertiseServiceNative.this.advertiseSetting.getModelId()).setAdditionData(AdvertiseServiceNative.this.advertiseSetting.getAdditionData()).setConnectionAttempts(maxAttempts).setCancel(AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv()).build();
                        PairingAdvertiseData.PairingAdvertiseDataBuilder dataBuilder2 = new PairingAdvertiseData.PairingAdvertiseDataBuilder(AdvertiseServiceNative.this.advertiseSetting.getMajor(), realAdvertiseType2);
                        if (AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv() && AdvertiseServiceNative.this.advertiseSetting.getRdi() != null) {
                            rdi = AdvertiseServiceNative.this.advertiseSetting.getRdi();
                        }
                        appConfig2.startAdvertise(build3, AdvertisePair.create(build4, dataBuilder2.setRdi(rdi).setNickName(AdvertiseServiceNative.this.advertiseSetting.getNickName()).build()));
                        if (!AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv()) {
                            AdvertiseServiceNative.this.rdi = rdi;
                        }
                        // Only the model id branch stores the model id in AppConfig, and only
                        // after startAdvertise returns without throwing.
                        AdvertiseServiceNative.this.pairManager.setModelId(AdvertiseServiceNative.this.advertiseSetting.getModelId());
                    } catch (SpecificDataException e2) {
                        Logger2.warn("AdvertiseServiceNative", "fast pair(modelId) advertise exception");
                        e2.printStackTrace();
                    }
                }
            } else {
                // Discovery advertise uses ModelIdData rather than AccountKeyData, but it maps the
                // connect type and chooses the rdi the same way as the other branches.
                try {
                    Logger2.info("AdvertiseServiceNative", "start fast discovery advertise isCancel: " + AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv());
                    int connectType3 = AdvertiseServiceNative.this.advertiseSetting.getConnectType();
                    int realAdvertiseType3 = 0;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("getAdvPairType");
                    if ((connectType3 & 2) != 0) {
                        sb3.append(", p2p");
                        realAdvertiseType3 = 0 | 32;
                    }
                    if ((connectType3 & 1) != 0) {
                        sb3.append(", bt");
                        realAdvertiseType3 |= 64;
                    }
                    if ((connectType3 & 4) != 0) {
                        sb3.append(", ble");
                        realAdvertiseType3 |= 128;
                    }
                    if ((connectType3 & 8) != 0) {
                        sb3.append(", network connect");
                        realAdvertiseType3 |= 16;
                    }
                    if ((connectType3 & 16) != 0) {
                        sb3.append(", lan connect");
                        realAdvertiseType3 |= 8;
                    }
                    Logger2.debug("AdvertiseServiceNative", sb3.append(", ").append(HexUtils.intToHex(realAdvertiseType3)).toString());
                    AppConfig appConfig3 = AdvertiseServiceNative.this.pairManager;
                    AdvertiseSettings2 build5 = new AdvertiseSettings2.AdvertiseSettingsBuilder().setDurationMillis(AdvertiseServiceNative.this.advertiseSetting.getDurationMillis()).setAdvertiseMode(AdvertiseServiceNative.this.advertiseSetting.getAdvertiseMode()).setTxPowerLevel(4).build();
                    ModelIdData build6 = new ModelIdData.ModelIdDataBuilder().setModelId(AdvertiseServiceNative.this.advertiseSetting.getModelId()).setCancel(AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv()).setAdditionData(AdvertiseServiceNative.this.advertiseSetting.getAdditionData()).setConnectionAttempts(maxAttempts).build();
                    PairingAdvertiseData.PairingAdvertiseDataBuilder dataBuilder3 = new PairingAdvertiseData.PairingAdvertiseDataBuilder(AdvertiseServiceNative.this.advertiseSetting.getMajor(), realAdvertiseType3);
                    dataBuilder3.setRdi(AdvertiseServiceNative.this.pairManager.getRdi());
                    if (AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv() && AdvertiseServiceNative.this.advertiseSetting.getRdi() != null) {
                        rdi = AdvertiseServiceNative.this.advertiseSetting.getRdi();
                    }
                    appConfig3.startAdvertise(build5, AdvertisePair.create(build6, dataBuilder3.setRdi(rdi).setNickName(AdvertiseServiceNative.this.advertiseSetting.getNickName()).build()));
                    if (!AdvertiseServiceNative.this.advertiseSetting.getIsCancelAdv()) {
                        AdvertiseServiceNative.this.rdi = rdi;
                    }
                } catch (SpecificDataException e3) {
                    Logger2.warn("AdvertiseServiceNative", "fast discovery advertise exception");
                    e3.printStackTrace();
                }
            }
        }

        @Override // com.heytap.accessory.fastpaircore.provider.state.AdvertiseListener
        public final void onAdvertiseError(int errorCode) {
            Logger2.warn("AdvertiseServiceNative", "onAdvertiseFailure, err: " + errorCode);
            if (AdvertiseServiceNative.this.callback == null) {
                return;
            }
            try {
                AdvertiseServiceNative.this.callback.onAdvertiseFailure(errorCode);
                AdvertiseServiceNative.this.advertising = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // com.heytap.accessory.fastpaircore.provider.state.AdvertiseListener
        public final void onAdvertiseStopped() {
            Logger2.info("AdvertiseServiceNative", "onAdvertiseStopped");
            if (AdvertiseServiceNative.this.callback == null) {
                return;
            }
            try {
                AdvertiseServiceNative.this.callback.onAdvertiseStopped();
                AdvertiseServiceNative.this.advertising = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // com.heytap.accessory.fastpaircore.provider.state.AdvertiseListener
        public final void onAdvertiseSuccess() {
            if (AdvertiseServiceNative.this.callback == null) {
                Logger2.debug("AdvertiseServiceNative", "mPeplCallback is null");
                return;
            }
            try {
                if (AdvertiseServiceNative.this.rdi != null) {
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("key_msg_rdi", AdvertiseServiceNative.this.rdi);
                    Message message = new Message(bundle);
                    AdvertiseServiceNative.this.callback.onReceiveMessage(message);
                }
                AdvertiseServiceNative.this.callback.onAdvertiseSuccess();
                AdvertiseServiceNative.this.advertising = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override // com.heytap.accessory.api.IPeripheralService
    public synchronized void reset() throws RemoteException {
        Logger2.info("AdvertiseServiceNative", "stopAdvertising, pid: " + Binder.getCallingPid());
        this.pairManager.stopAdvertise();
    }

    @Override // com.heytap.accessory.api.IPeripheralService
    public void registerCallback(final IPeripheralCallback callback) throws RemoteException {
        final int callerPid = Binder.getCallingPid();
        Logger2.info("AdvertiseServiceNative", "createGroup, pid: " + callerPid);
        if (!((WifiManager) AppContext.getContext().getSystemService("wifi")).isWifiEnabled()) {
            Logger2.warn("AdvertiseServiceNative", "createGroup failed, wlan off");
            return;
        }
        // Group failure becomes onAdvertiseFailure(0), group creation becomes onAdvertiseSuccess,
        // and each connected client becomes onPairSuccess. If the client callback throws, this
        // group callback unregisters itself from GroupOwnerImpl so a failing client is not called
        // again.
        AppConfig.getInstance().createGroup(0, new GroupCallback() {

            @Override // com.heytap.accessory.fastpaircore.p2pgo.GroupCallback
            public final void onCreateFailed(String failedReason) {
                try {
                    callback.onAdvertiseFailure(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.info("AdvertiseServiceNative", "removeClient");
                    GroupOwnerImpl.getInstance().unregisterCallback(this);
                }
            }

            @Override // com.heytap.accessory.fastpaircore.p2pgo.GroupCallback
            public final void onClientConnected(P2pDevice client) {
                // The reported DeviceInfo carries only the P2P name and MAC and the outer SDK
                // version looked up for the captured caller pid. None of it is stored in
                // PairedDeviceManager.
                com.heytap.accessory.bean.DeviceInfo deviceInfo = new com.heytap.accessory.bean.DeviceInfo();
                deviceInfo.setName(client.getName());
                deviceInfo.setP2pMac(client.getMac());
                int pid = callerPid;
                deviceInfo.getOuterSdkVersion();
                deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(pid));
                try {
                    callback.onPairSuccess(deviceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.info("AdvertiseServiceNative", "removeClient");
                    GroupOwnerImpl.getInstance().unregisterCallback(this);
                }
            }

            @Override // com.heytap.accessory.fastpaircore.p2pgo.GroupCallback
            public final void onGroupCreated(String groupId) {
                try {
                    new Message();
                    callback.onAdvertiseSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.info("AdvertiseServiceNative", "removeClient");
                    GroupOwnerImpl.getInstance().unregisterCallback(this);
                }
            }
        });
    }
}
