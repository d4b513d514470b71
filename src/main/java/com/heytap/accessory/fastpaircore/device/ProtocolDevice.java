/*
 * Base for devices found by a protocol advertisement. It copies the advertised fields at
 * construction and configures itself through an asynchronous resource fetch before any dialog is
 * shown. runAction sends the model id to SeekerManager's resolver. The callback stores the
 * returned DeviceInfo2 in eventManager, parses config from its address, marks the device ready and
 * runs the pending action. notifyDialog, notifyState and notifyConnecting read both config and
 * eventManager, so they depend on a successful fetch. retryFetch repeats the fetch a bounded
 * number of times. updateIfNeeded refreshes the account-key and advertisement fields from new
 * scans.
 */
package com.heytap.accessory.fastpaircore.device;

import android.os.Bundle;

import com.heytap.accessory.fastpaircore.seeker.BeaconSeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.DeviceInfo2;
import com.heytap.accessory.fastpaircore.seeker.DeviceResolver;
import com.heytap.accessory.fastpaircore.seeker.DialogViewFactory;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;
import com.heytap.accessory.fastpaircore.seeker.SeekerEventHandler;
import com.heytap.accessory.fastpaircore.seeker.SeekerManager;
import com.heytap.accessory.fastpaircore.seeker.StatusCallback;
import com.heytap.accessory.fastpaircore.state.manager.DeviceManager;
import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.config.xml.SeekerConfigParser;
import com.heytap.accessory.fastpaircore.info.BleSearchResult;
import com.heytap.accessory.fastpaircore.scan.AdvertisementParser;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.DeviceConfigInfo;
import com.heytap.accessory.fastpaircore.seeker.controller.DialogViewData;
import com.heytap.accessory.fastpaircore.seeker.device.config.ConfigState;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public abstract class ProtocolDevice extends BaseDevice implements BeaconSeekerDevice {
    /**
     * Taken from the search result's model-id length. Bit 0x20 decides isConnectable, and the
     * whole value is returned by getSignalStrength and shown in dialogs.
     */
    private int advPairType;
    private AdvertisementParser launchInfo;
    private Bundle extraBundle;
    private boolean resourceReady = true;
    private int pendingType = -1;
    /**
     * Holds the search result's account key and is refreshed on every update. It is passed to the
     * dialog builders and sent under "rdi" in the cancel-advertisement event.
     */
    private byte[] remoteDeviceInfo;
    /**
     * The model id sent to the resolver; getDeviceId returns it.
     */
    private byte[] modelId2;
    protected byte[] deviceId;
    protected byte[] commonKey;
    protected byte[] nickName;
    public String kscAlias;
    protected int major = -1;
    protected int minor = -1;
    private int connectType;
    public boolean tvMode;
    private StatusCallback fetchCallback;
    /**
     * Remaining resource-fetch retries. retryFetch decrements it and isRetryExhausted reports when
     * it reaches 0.
     */
    private int retryCount2 = 3;

    /**
     * The same Bundle is reused on every call, and keys are only ever added. A value such as
     * extra_device_id written earlier therefore stays in the bundle when a later call finds it
     * empty.
     */
    private Bundle buildBundle() {
        if (this.extraBundle == null) {
            this.extraBundle = new Bundle();
        }
        this.extraBundle.putInt("extra_launch_type", this.launchInfo.protocolType);
        byte[] advertiseData = this.launchInfo.body;
        if (!ByteArrayUtils.isEmpty(advertiseData)) {
            this.extraBundle.putString("extra_advertise_data", HexUtils.bytesToHex(advertiseData));
        }
        this.extraBundle.putString("extra_device_address", getAddress().toUpperCase());
        this.extraBundle.putInt("extra_major_type", getMajor());
        this.extraBundle.putInt("extra_sub_type", getMinor());
        this.extraBundle.putString("extra_device_name", getName());
        this.extraBundle.putString("extra_rssi", String.valueOf(getRssi()));
        String remoteDeviceIdHex = HexUtils.bytesToHex(getSalt());
        String localDeviceIdHex = HexUtils.bytesToHex(getKey());
        if (!ByteArrayUtils2.isEmpty(remoteDeviceIdHex)) {
            this.extraBundle.putString("extra_device_id", remoteDeviceIdHex);
        } else {
            Logger2.warn("ProtocolDevice", "getBundle, remoteDeviceId is empty!");
        }
        if (!ByteArrayUtils2.isEmpty(localDeviceIdHex)) {
            this.extraBundle.putString("extra_local_device_id", localDeviceIdHex);
        } else {
            Logger2.warn("ProtocolDevice", "getBundle, localDeviceId is empty!");
        }
        byte[] serviceData = getServiceData();
        if (!ByteArrayUtils.isEmpty(serviceData)) {
            this.extraBundle.putString("extra_nick_name", new String(serviceData));
        }
        // With a KSC alias, both lists get one entry each: connect type 8192 and the lower-cased
        // alias. Without an alias, both lists are put as empty lists.
        ArrayList<Integer> connectTypes = new ArrayList<>();
        ArrayList<String> kscAliases = new ArrayList<>();
        String alias = getKscAlias();
        if (ByteArrayUtils2.isEmpty(alias)) {
            Logger2.error("ProtocolDevice", "getBundle, kscAlias is empty");
        } else {
            connectTypes.add(8192);
            kscAliases.add(alias.toLowerCase());
        }
        Logger2.debug("ProtocolDevice", "getBundle, put alias list to bundle");
        this.extraBundle.putStringArrayList("extra_ksc_alias", kscAliases);
        this.extraBundle.putIntegerArrayList("extra_connect_type", connectTypes);
        return this.extraBundle;
    }

    protected ProtocolDevice(BleSearchResult searchResult, String tag) {
        super(searchResult, tag);
        // The advertised fields are copied once here. getSalt returns deviceId (from getRdi), and
        // getServiceData returns nickName (from the result's getSalt). Only the account key and
        // parsed record are refreshed later.
        this.launchInfo = searchResult.getParsedRecord();
        this.deviceId = searchResult.getRdi();
        this.modelId2 = searchResult.getDeviceId();
        this.remoteDeviceInfo = searchResult.getAccountKey();
        this.fromPrivateSource = searchResult.isLimited();
        this.major = searchResult.getModelId();
        this.advPairType = searchResult.getModelIdLength();
        this.nickName = searchResult.getSalt();
        Logger2.debug("ProtocolDevice", "ProtocolDevice Init , deviceId:" + LogMasker.maskBytes(this.deviceId) + ", mMajor:" + this.major + ", AdvPairType: " + HexUtils.intToHex(this.advPairType));
    }

    public final void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * eventManager is overwritten with each fetch result, including null. The device becomes ready
     * and the action runs only after a success code and a parsed config.
     */
    private void onFetchResult(BaseDevice.DeviceAction deviceAction, DeviceInfo2 deviceInfo) {
        Logger2.debug("ProtocolDevice", "OAF-SAU: fetch result");
        this.eventManager = deviceInfo;
        if (deviceInfo == null) {
            Logger2.error("ProtocolDevice", "OAF-SAU: fetchResult is null, configure failed, device: " + getDescription());
        } else if (this.eventManager.rssi == 0 || this.eventManager.rssi == 1) {
            boolean configLoaded = false;
            if (deviceInfo == null) {
                Logger2.error("ProtocolDevice", "fetchResult is null, getConfigInfo fail.");
            } else {
                Logger2.debug("ProtocolDevice", "getConfigInfo, fetchResult code: " + this.eventManager.rssi + ", device: " + this);
                // The config file is located through the fetched info's address. A null parse
                // leaves the device not ready.
                this.config = SeekerConfigParser.parseConfigFile(this.eventManager.address);
                Logger2.debug("ProtocolDevice", "config info 2: " + this.config);
                if (this.config != null) {
                    Logger2.debug("ProtocolDevice", "getConfigInfo, configInfo is not null. ");
                    // Values from the advertisement win. For example, an advertised major of 5 is
                    // kept, while a major still at -1 takes the config's majorType.
                    if (this.major == -1) {
                        this.major = this.config.majorType;
                    }
                    if (this.minor == -1) {
                        this.minor = this.config.subType;
                    }
                    configLoaded = true;
                }
            }
            if (!configLoaded) {
                Logger2.error("ProtocolDevice", "parse configInfo failed, configure failed, device: " + getDescription());
                return;
            }
            setReady(true);
            Logger2.debug("ProtocolDevice", "configure done, fetcherResult code: " + this.eventManager.rssi + ", device: " + getDescription());
            deviceAction.run(this);
        } else {
            Logger2.error("ProtocolDevice", "OAF-SAU: fetch err: " + this.eventManager.rssi + ", configure failed, device: " + getDescription());
        }
    }

    /**
     * A fetch needs a resolver and a non-empty model id; otherwise the action is logged and
     * dropped. Each call makes a new callback, so the fetch result runs this call's deviceAction.
     */
    @Override
    public void runAction(BaseDevice.DeviceAction deviceAction) {
        SeekerManager seekerManager = SeekerManager.getInstance();
        DeviceResolver resolver = seekerManager.getListener();
        if (resolver == null) {
            Logger2.error("ProtocolDevice", "fetcher is null, configure failed");
        } else if (ByteArrayUtils.isEmpty(getDeviceId())) {
            Logger2.error("ProtocolDevice", "modelId is null, configure failed");
        } else {
            this.fetchCallback = deviceInfo -> onFetchResult(deviceAction, deviceInfo);
            resolver.handleAdvertisement(getDeviceId(), this.fetchCallback);
        }
    }

    @Override
    public void updateIfNeeded(BleSearchResult searchResult) {
        super.updateIfNeeded(searchResult);
        // Only the account key and parsed advertisement change on rescans. The other
        // constructor-copied fields keep their first values.
        this.remoteDeviceInfo = searchResult.getAccountKey();
        this.launchInfo = searchResult.getParsedRecord();
    }

    public final void setConnectType(int connectType) {
        // A differing value is only logged, and the new value always replaces the old. Example: 2
        // then 4 logs and stores 4, while 0 then 4 stores 4 without logging.
        if (!(this.connectType == 0 || connectType == this.connectType)) {
            Logger2.debug("ProtocolDevice", "connectType in gatt: " + this.connectType + ", is differ from protocol: " + connectType);
        }
        this.connectType = connectType;
    }

    public final void notifyDialog(PairingStatus pairingStatus, Bundle bundle, int i) {
        String modelIdStr = HexUtils.bytesToHex(getDeviceId());
        // Building the view data reads eventManager.name, so a fetch result must exist before any
        // dialog is sent. If the factory returns null, the event is still sent with a null
        // view_data.
        DialogViewData viewData = DialogViewFactory.buildBaseViewData(this.config, this.eventManager.name, modelIdStr, getTag(), this.remoteDeviceInfo, pairingStatus);
        if (viewData != null) {
            viewData.typeName = getAddress();
            // The extras object is the shared extraBundle, so keys merged in from the caller's
            // bundle stay there for later dialogs.
            viewData.extras = buildBundle();
            viewData.appInfo = viewData.getProductAppInfo();
            if (bundle != null) {
                viewData.extras.putAll(bundle);
            }
            if (pairingStatus == PairingStatus.DEVICE_DISCOVERY) {
                viewData.setTitle(getName());
                viewData.width = getMajor();
                viewData.gravity = getMinor();
            } else if (pairingStatus == PairingStatus.DEVICE_AUTHENTICATION) {
                viewData.viewType = i;
            } else if (pairingStatus == PairingStatus.DEVICE_CHOOSE_PAIR_TYPE) {
                viewData.order = i;
            } else if (pairingStatus == PairingStatus.DEVICE_AUTHENTICATION_FAILED) {
                // The remaining-attempts text uses config's authRetryTime, so this state requires
                // a loaded config.
                viewData.setDescription(DialogViewFactory.formatRemainTimes(viewData.getDescription(), getSalt(), getConfigInfo().authRetryTime));
            }
            viewData.title2 = getName();
            viewData.sortIndex = getErrorCode();
            viewData.durationMs = getSignalStrength();
        }
        Bundle eventExtras = new Bundle();
        eventExtras.putParcelable("view_data", viewData);
        onNotifyEvent(SeekerEvent.ofTypeWithExtras(pairingStatus, eventExtras));
    }

    public final void checkPairing() {
        // Requires a loaded config. A "connecting" state in it gets the configured dialog, while
        // without one the auth-style view data from notifyConnecting is sent under the same
        // DEVICE_PAIR_PROCESS status.
        if (getConfigInfo().getConfigState("connecting") != null) {
            notifyState(PairingStatus.DEVICE_PAIR_PROCESS);
        } else {
            notifyConnecting();
        }
    }

    protected final void notifyConnecting() {
        String modelId = HexUtils.bytesToHex(getDeviceId());
        DialogViewData viewData = DialogViewFactory.buildAuthViewData(this.config, modelId, this.eventManager.name, getTag(), this.remoteDeviceInfo);
        PairingStatus pairingStatus = PairingStatus.DEVICE_PAIR_PROCESS;
        Logger2.info("ProtocolDevice", "notifyConnectingForCodePair state: " + pairingStatus);
        Bundle bundle = new Bundle();
        bundle.putParcelable("view_data", viewData);
        onNotifyEvent(SeekerEvent.ofTypeWithExtras(pairingStatus, bundle));
    }

    public final boolean isRetryExhausted() {
        // Starting from 3, three retryFetch calls bring the counter to 0, and the next
        // DEVICE_DEFAULT event finishes instead of retrying.
        return this.retryCount2 <= 0;
    }

    protected final void startDiscovery() {
        if (this.config != null) {
            notifyState(PairingStatus.DEVICE_DISCOVERY);
        } else {
            notifyState(PairingStatus.DEVICE_DEFAULT);
        }
    }

    public DeviceConfigInfo getConfigInfo() {
        return this.config;
    }

    public String getKscAlias() {
        return this.kscAlias;
    }

    public int getConnectType() {
        return this.connectType;
    }

    protected final boolean retryFetch() {
        // The counter drops before the resolver check, so a call that finds no resolver still uses
        // up one retry.
        this.retryCount2--;
        SeekerManager seekerManager = SeekerManager.getInstance();
        DeviceResolver fetcher = seekerManager.getListener();
        if (fetcher == null) {
            Logger2.error("ProtocolDevice", "retryFetchResource failed, mFetcher is null");
            return false;
        }
        fetcher.handleAdvertisement(getDeviceId(), new StatusCallback() {
            @Override
            public final void onStatusChanged(DeviceInfo2 deviceInfo) {
                ProtocolDevice.this.eventManager = deviceInfo;
                Objects.requireNonNull(deviceInfo);
                // Only code 0 is logged as success here, unlike the 0-or-1 check in onFetchResult.
                // Config is not parsed again in either case.
                if (ProtocolDevice.this.eventManager.rssi != 0) {
                    Logger2.error("ProtocolDevice", "retryFetchResource failed, tag: " + ProtocolDevice.this.getTag() + ", name: " + ProtocolDevice.this.getName() + ", modelId: " + Arrays.toString(ProtocolDevice.this.getDeviceId()));
                } else {
                    Logger2.debug("ProtocolDevice", "retryFetchResource success, tag: " + ProtocolDevice.this.getTag() + ", name: " + ProtocolDevice.this.getName() + ", modelId: " + Arrays.toString(ProtocolDevice.this.getDeviceId()));
                }
                // The dialog choice depends on config loaded earlier, whatever code this fetch
                // returned.
                if (ProtocolDevice.this.getConfigInfo() != null) {
                    ProtocolDevice.this.notifyState(PairingStatus.DEVICE_DISCOVERY);
                } else {
                    ProtocolDevice.this.notifyState(PairingStatus.DEVICE_DEFAULT);
                }
            }
        });
        return true;
    }

    public final byte[] getCommonKey() {
        BleSearchResult info = getInfo();
        this.commonKey = info.getAccountKey();
        // The key falls back in order: the account key, then the MAC address parsed as bytes, then
        // the address parsed as plain hex. The field is recomputed on every call.
        if (ByteArrayUtils.isEmpty(this.commonKey)) {
            this.commonKey = HexUtils.macToBytes(info.getAddress());
        }
        if (ByteArrayUtils.isEmpty(this.commonKey)) {
            this.commonKey = HexUtils.hexToBytes(info.getAddress());
        }
        Logger2.debug("ProtocolDevice", "getCommonKey, commonValue: " + LogMasker.maskBytes(this.commonKey));
        return this.commonKey;
    }

    public final void notifyCancelAdv() {
        Bundle bundle = new Bundle();
        bundle.putByteArray("rdi", this.remoteDeviceInfo);
        dispatchEvent(SeekerEvent.ofTypeWithExtras(PairingStatus.DEVICE_RECEIVE_CANCEL_ADV, bundle));
    }

    @Override
    public byte[] getPublicKey() {
        // The same advertisement bytes appear hex-encoded as extra_advertise_data in buildBundle.
        return this.launchInfo.body;
    }

    public void notifyState(PairingStatus pairingStatus) {
        notifyDialog(pairingStatus, null, 0);
    }

    @Override
    public byte[] getSalt() {
        return this.deviceId;
    }

    @Override
    public boolean isConnectable() {
        // Example: advPairType 0x21 gives 0x21 & 32 = 32, so the device is connectable. 0x10 gives
        // 0, so it is not.
        return (this.advPairType & 32) != 0;
    }

    @Override
    public int getMajor() {
        return this.major;
    }

    @Override
    public int getMinor() {
        return this.minor;
    }

    @Override
    public String getName() {
        // The name is chosen in this order. No config gives "". When deviceCustomName is set,
        // non-empty nickName bytes are used first, then a non-empty model. Otherwise the title of
        // the config's discovery state is used, or "" if that state is absent.
        if (getConfigInfo() == null) {
            Logger2.error("ProtocolDevice", "config info is null");
            return "";
        }
        if (getConfigInfo().deviceCustomName) {
            if (!(this.nickName == null || this.nickName.length <= 0)) {
                return new String(this.nickName);
            }
            String model = getModel();
            if (!ByteArrayUtils2.isEmpty(model)) {
                return model;
            }
        }
        ConfigState state = getConfigInfo().getConfigState(DialogViewFactory.getStateName(PairingStatus.DEVICE_DISCOVERY));
        return state == null ? "" : state.getTitle();
    }

    @Override
    public SeekerDevice.DeviceType getType() {
        return SeekerDevice.DeviceType.PROTOCOL;
    }

    @Override
    public byte[] getServiceData() {
        return this.nickName;
    }

    @Override
    public int getTxPower() {
        // Example: an rssi of -60 yields 940.
        return getRssi() + 1000;
    }

    @Override
    public byte[] getDeviceId() {
        return this.modelId2;
    }

    @Override
    public void setPaired(boolean isPaired) {
        // Only a change of value is logged.
        if (this.tvMode != isPaired) {
            Logger2.info("ProtocolDevice", "setTV " + isPaired);
            this.tvMode = isPaired;
        }
    }

    @Override
    public int getSignalStrength() {
        return this.advPairType;
    }

    @Override
    public boolean matchesFilter(SeekerEventHandler staticsEventHandler) {
        // Matching is delegated to DeviceManager.pairDevice with this device and the handler.
        return DeviceManager.getInstance().pairDevice(this, staticsEventHandler);
    }

    @Override
    public String getDescription() {
        // Tag, name and model are masked, while model id, device id and type fields are printed in
        // full.
        return "ProtocolDevice{ tag: " + LogMasker.maskText(this.tag) + " name: " + LogMasker.maskText(getName()) + " connectivity_name: " + LogMasker.maskText(getModel()) + " modelId: " + HexUtils.bytesToHex(getDeviceId()) + " deviceId: " + HexUtils.bytesToHex(this.deviceId) + " major: " + this.major + " minor: " + this.minor + " advPairType: " + HexUtils.intToHex(this.advPairType) + " gattConnectType: " + getConnectType() + " }";
    }
}
