/*
 * Converts pairing events from a scanned device into calls on an SDK client's IDisPairCallback
 * and, for most states, sends a SeekerEvent back to that device. onSend receives each event.
 * PAIRED_INFO events only update the stored DeviceInfo from the event extras. Every other state
 * needs a non-null callback, a "view_data" BaseViewData and a device from getDevice(); it then
 * builds a Message and calls the client, which runs synchronously, so values the client writes
 * into the Message bundle (auth data, chosen pair type) can be read back straight away. Before
 * every client call the DeviceInfo is stamped with the outer SDK version that ScanService holds
 * for procPid.
 */
package com.heytap.accessory.fastpaircore.discovery.scan;

import android.os.Bundle;
import android.os.RemoteException;

import com.heytap.accessory.api.IDisPairCallback;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.fastpaircore.device.BaseDevice;
import com.heytap.accessory.fastpaircore.device.ProtocolDevice;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.connect.SdkConnectType;
import com.heytap.accessory.fastpaircore.pairing.PairedDeviceManager;
import com.heytap.accessory.fastpaircore.pairing.PairingBase;
import com.heytap.accessory.fastpaircore.sdk.seeker.config.ProductAppInfo;
import com.heytap.accessory.fastpaircore.sdk.seeker.controller.BaseViewData;
import com.heytap.accessory.fastpaircore.seeker.PairingStatus;
import com.heytap.accessory.fastpaircore.seeker.SeekerDevice;
import com.heytap.accessory.fastpaircore.seeker.SeekerEvent;
import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils;
import com.heytap.accessory.fastpaircore.utils.HexUtils;

/**
 * Inherits getDevice(), insertPairInfo and logTag from PairingBase; getDevice() supplies the
 * device that every reply event is dispatched to.
 */
public final class PairEventSender extends PairingBase {
    /**
     * Looks up DeviceInfo by device tag on the authentication, pair-type, failure and error paths;
     * the PAIRED_INFO and success paths call PairedDeviceManager.getInstance() instead.
     */
    private PairedDeviceManager deviceManager;

    /**
     * Passed to ScanService.getOuterSdkVersionByPid to get the version written into each
     * DeviceInfo before it goes to the client.
     */
    private int procPid;
    /**
     * Only the non-PAIRED_INFO branch checks this for null, because PAIRED_INFO never calls the
     * client.
     */
    private IDisPairCallback callback;

    /**
     * Private so that instances are built only through create().
     */
    private PairEventSender(PairedDeviceManager pairedDeviceManager, IDisPairCallback callback, int processId) {
        this.deviceManager = pairedDeviceManager;
        this.callback = callback;
        this.procPid = processId;
    }

    /**
     * Creates a sender that reports pairing events of the scanned device to an SDK callback.
     * @param pairedDeviceManager store of the known device infos.
     * @param callback callback of the SDK client.
     * @param processId value handed to ScanService when setting the outer SDK version.
     * @return the created PairEventSender.
     */
    public static PairEventSender create(final PairedDeviceManager pairedDeviceManager
            , final IDisPairCallback callback
            , final int processId) {
        return new PairEventSender(pairedDeviceManager, callback, processId);
    }

    /**
     * Resets the pair state to 0, stamps the outer SDK version and reports the caller-built
     * Message through onPairFailure. If no DeviceInfo exists for the tag, it logs and returns
     * without calling the client. Callers still dispatch their event afterwards, and a
     * RemoteException goes on to the caller's catch block.
     */
    private void handlePairConnectedFailed(SeekerDevice seekerDevice, Message message) throws RemoteException {
        DeviceInfo deviceInfo = this.deviceManager.getDeviceInfo(seekerDevice.getTag());
        if (deviceInfo == null) {
            Logger2.warn("DeviceEventSdkImpl", "handlePairConnectedFailedCallback failed, deviceInfo is null");
            return;
        }
        deviceInfo.setPairState(0x00);
        deviceInfo.getOuterSdkVersion();
        deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(this.procPid));
        this.callback.onPairFailure(deviceInfo, message);
    }

    @Override
    public final void onSend(Object object) {
        // Nothing in onSend catches this cast, so an argument that is not a SeekerEvent throws a
        // ClassCastException to the caller.
        SeekerEvent seekerEvent = (SeekerEvent) object;
        Bundle extras;
        DeviceInfo deviceInfo;
        byte[] deviceId;

        switch (seekerEvent.getType()) {
            case PAIRED_INFO: {
                extras = seekerEvent.getExtras();
                // An unknown tag ends the method: nothing is updated and no reply event is sent.
                deviceInfo = PairedDeviceManager.getInstance().getDeviceInfo(extras.getString("tag"));
                if (deviceInfo == null) {
                    Logger2.warn("DeviceEventSdkImpl", "handlePairedInfoNotify deviceInfo not found, tag: " + extras.getString("tag"));
                    return;
                }
                deviceId = extras.getByteArray("key_remote_device_id");
                // The device id is set before the store call because the entry is filed under the
                // hex string of that new id.
                deviceInfo.setDeviceId(deviceId);
                PairedDeviceManager.getInstance().putDeviceInfo(HexUtils.bytesToHex(deviceInfo.getDeviceId()), deviceInfo);
                // Both masks fall back to 0 when their key is absent, and then no field below
                // changes.
                int successPairType = extras.getInt("successfully_pair_type");
                int failedPairType = extras.getInt("failed_pair_type");
                Logger2.debug("DeviceEventSdkImpl", "handlePairedInfoNotify, s_type: " + HexUtils.intToHex(successPairType) + " f_type: " + HexUtils.intToHex(failedPairType));
                // Each bit selects one transport whose address is copied from the extras. For
                // example, successPairType 0xC400 sets the BLE and BT MACs, both from the same
                // "pair_bt_address" value, and also the LAN IP and BSSID.
                if ((successPairType & 0x8000) != 0) {
                    deviceInfo.setBleMac(extras.getString("pair_bt_address"));
                }

                if ((successPairType & 0x4000) != 0) {
                    deviceInfo.setBtMac(extras.getString("pair_bt_address"));
                }

                if ((successPairType & 0x2000) != 0) {
                    deviceInfo.setP2pIp(extras.getString("p2p_ip"));
                    deviceInfo.setP2pMac(extras.getString("p2p_mac_address"));
                }

                // Bit 0x1000 writes the same P2P fields as 0x2000, so with both bits set the
                // second write stores the same values again.
                if ((successPairType & 0x1000) != 0) {
                    deviceInfo.setP2pIp(extras.getString("p2p_ip"));
                    deviceInfo.setP2pMac(extras.getString("p2p_mac_address"));
                }

                if ((successPairType & 0x400) != 0) {
                    deviceInfo.setLANIp(extras.getString("lan_ip"));
                    deviceInfo.addLANPairedBssid(extras.getString("lan_bssid"));
                }

                // Only the LAN failure bit is checked. If 0x400 is set in both masks, the LAN
                // address is still recorded but the device is marked not LAN-paired.
                if ((failedPairType & 0x400) != 0) {
                    deviceInfo.setLANPaired(false);
                }

                // PAIRED_INFO neither calls the client nor dispatches a reply to the device.
                break;
            }

            default:
                final PairingStatus event = seekerEvent.getType();
                // These three checks run in order, and any failure returns before a reply is
                // dispatched, so the device gets no answer for this state.
                if (this.callback == null) {
                    Logger2.warn("DeviceEventSdkImpl", "send failed, callback is null, state: " + event);
                    return;
                }

                BaseViewData callbackData = (BaseViewData) seekerEvent.getExtras().getParcelable("view_data");
                if (callbackData == null) {
                    Logger2.warn("DeviceEventSdkImpl", "send failed, baseViewData is null, state: " + event);
                    return;
                }

                SeekerDevice scanDevice = getDevice();
                if (scanDevice == null) {
                    Logger2.warn("DeviceEventSdkImpl", "send failed, scanDevice is null, state: " + event);
                    return;
                }

                Logger2.info("DeviceEventSdkImpl", "send state: " + event + ", device: " + scanDevice);
                // States not listed below go to the default label and return without a reply.
                switch (event) {
                    default:
                        return;

                    // The client is asked for authentication data, which is then sent back to the
                    // device. viewType 3 maps to auth mode 1 and viewType 4 to mode 2; any other
                    // viewType leaves the mode key out. Pair state 1 marks the pairing as in
                    // progress.
                    case DEVICE_AUTHENTICATION:
                    case DEVICE_AUTHENTICATION_FAILED:
                        try {
                            int authMode = callbackData.viewType;
                            Message msg = new Message();
                            Bundle bundle = msg.getBundle();
                            DeviceInfo deviceInfo1 = this.deviceManager.getDeviceInfo(scanDevice.getTag());
                            byte[] authData;
                            if (deviceInfo1 == null) {
                                Logger2.warn("DeviceEventSdkImpl", "handleAuthenticationCallback failed, deviceInfo is null");
                                authData = null;
                            } else {
                                deviceInfo1.setPairState(0x01);
                                if (3 == authMode) {
                                    bundle.putInt("key_msg_auth_mode", 0x01);
                                } else if (4 == authMode) {
                                    bundle.putInt("key_msg_auth_mode", 0x02);
                                } else {
                                    Logger2.warn("DeviceEventSdkImpl", "handleAuthenticationCallback failed, unknown authMode: " + authMode);
                                }

                                // This 150-byte limit is the same value (0x96) used below to cut
                                // the returned data.
                                bundle.putInt("key_msg_auth_limit_length", 150);
                                deviceInfo1.getOuterSdkVersion();
                                deviceInfo1.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(this.procPid));
                                this.callback.onPairRequest(deviceInfo1, msg);
                                // onPairRequest runs synchronously, so any auth data the client
                                // put into the same bundle can be read here.
                                authData = msg.getBundle().getByteArray("key_msg_auth_data");
                                if (ByteArrayUtils.isEmpty(authData)) {
                                    Logger2.warn("DeviceEventSdkImpl", "handleAuthenticationCallback failed, data is null");
                                    // Empty or missing client data is replaced by a single zero
                                    // byte, so the device still gets a non-empty array whenever a
                                    // DeviceInfo was found.
                                    authData = new byte[0x01];
                                } else {
                                    Logger2.debug("DeviceEventSdkImpl", "pair message length: " + authData.length);
                                    // Auth data is cut to the announced limit
                                    if (authData.length > 0x96) {
                                        Logger2.warn("DeviceEventSdkImpl", "handleAuthenticationCallback, length is too long");
                                        // For example, 200 bytes from the client become their
                                        // first 150 bytes. Data of exactly 150 bytes passes
                                        // through unchanged.
                                        byte[] res = new byte[0x96];
                                        System.arraycopy(authData, 0x00, res, 0x00, 0x96);
                                        authData = res;
                                    }

                                }

                            }

                            // The reply keeps the incoming state type. When no DeviceInfo was
                            // found, auth_data is null.
                            Bundle authBundle = new Bundle();
                            authBundle.putByteArray("auth_data", authData);
                            scanDevice.dispatchEvent(SeekerEvent.ofTypeWithExtras(event, authBundle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    // The offered pair type comes from the view data's order field and is sent to
                    // the client under the same key the client uses to answer. If the client
                    // leaves the key alone, the offered type is read back as the chosen one.
                    case DEVICE_CHOOSE_PAIR_TYPE:
                        try {
                            int pairType = callbackData.order;
                            deviceInfo = this.deviceManager.getDeviceInfo(scanDevice.getTag());
                            int optionalPairType = 0x00;
                            if (deviceInfo == null) {
                                Logger2.warn("DeviceEventSdkImpl", "handleConnectingTypeCallback failed, deviceInfo is null");
                            } else {
                                deviceInfo.setPairState(0x01);
                                Message msg = new Message();
                                msg.getBundle().putInt("key_msg_type_pair_type_received", pairType);
                                deviceInfo.getOuterSdkVersion();
                                deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(this.procPid));
                                this.callback.onPairRequest(deviceInfo, msg);
                                int chosenPairType = msg.getBundle().getInt("key_msg_type_pair_type_received", 0x00);
                                // When the client sets no SDK version, 30001 is used for the
                                // mapping through SdkConnectType.getConnectType.
                                int sdkVersion = msg.getBundle().getInt("sdk_version", 30001);
                                Logger2.debug("DeviceEventSdkImpl", "sdk version is:" + sdkVersion
                                        + ", Chosen PairType: " + HexUtils.intToHex(chosenPairType));
                                optionalPairType = SdkConnectType.getConnectType(chosenPairType, sdkVersion);
                            }

                            // optional_pair_type stays 0 when no DeviceInfo was found.
                            Bundle pairTypeExtras = new Bundle();
                            pairTypeExtras.putInt("optional_pair_type", optionalPairType);
                            scanDevice.dispatchEvent(SeekerEvent.ofTypeWithExtras(event, pairTypeExtras));
                        } catch (Exception e) {
                            // Unlike the other cases, a failure here still sends a reply, with
                            // optional_pair_type 0, so the device is not left waiting for a pair
                            // type.
                            e.printStackTrace();
                            Bundle pairTypeExtras = new Bundle();
                            pairTypeExtras.putInt("optional_pair_type", 0x00);
                            scanDevice.dispatchEvent(SeekerEvent.ofTypeWithExtras(event, pairTypeExtras));
                        }

                        break;

                    // Progress states are forwarded to the device without extras and without
                    // calling the client.
                    case DEVICE_DISCOVERY:
                    case DEVICE_PAIR_PROCESS:
                    case DEVICE_AUTHENTICATION_PROCESS:
                    case DEVICE_FINISH: {
                        getDevice().dispatchEvent(SeekerEvent.ofType(event));
                        break;
                    }

                    case DEVICE_AUTHENTICATION_LIMIT:
                    case DEVICE_AUTHENTICATION_TIME_OUT:
                        try {
                            Message msg = new Message();
                            Bundle bundle = msg.getBundle();
                            // Authentication limit and timeout are reported with error code -1,
                            // plus the product app info when it is present.
                            bundle.putInt("key_msg_error_code", -1);
                            ProductAppInfo productInfo = callbackData.appInfo;
                            Logger2.debug("DeviceEventSdkImpl", "authentication failure, ProductAppInfo: " + productInfo);
                            if (productInfo != null) {
                                bundle.putString("extra_product_target", productInfo.target);
                                bundle.putString("extra_product_action", productInfo.action);
                                bundle.putString("extra_product_component", productInfo.component);
                                bundle.putInt("extra_product_version", productInfo.versionCode);
                            }
                            Bundle extraBundle = callbackData.extras;
                            if (extraBundle != null) {
                                // putAll runs after the fixed keys, so a view-data extra with the
                                // same key replaces the error code or a product field.
                                bundle.putAll(extraBundle);
                            }
                            // The client is told first, then the device. An exception from the
                            // client skips the dispatch.
                            this.handlePairConnectedFailed(scanDevice, msg);
                            scanDevice.dispatchEvent(SeekerEvent.ofType(event));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Marks each transport in the device's connect type as paired, records it
                    // through insertPairInfo, and then reports success to the client. Product info
                    // and extras are copied in the same order as on the failure paths.
                    case DEVICE_PAIR_CONNECTED_SUCCESS:
                        Logger2.info("DeviceEventSdkImpl", "trace-onSend(sdk), DEVICE_PAIR_CONNECTED_SUCCESS");
                        try {
                            Message msg = new Message();
                            Bundle bundle = msg.getBundle();
                            ProductAppInfo productInfo = callbackData.appInfo;
                            Logger2.debug("DeviceEventSdkImpl", "pair success, ProductAppInfo: " + productInfo);
                            if (productInfo != null) {
                                bundle.putString("extra_product_target", productInfo.target);
                                bundle.putString("extra_product_action", productInfo.action);
                                bundle.putString("extra_product_component", productInfo.component);
                                bundle.putInt("extra_product_version", productInfo.versionCode);
                            }
                            Bundle extraBundle = callbackData.extras;
                            if (extraBundle != null) {
                                bundle.putAll(extraBundle);
                            }
                            DeviceInfo pairedDeviceInfo = null;
                            // Mark every transport of the connect type as paired and record it
                            BaseDevice baseDevice = getDevice();
                            if (baseDevice == null) {
                                Logger2.warn(PairingBase.logTag, "device is null");
                            } else if (baseDevice instanceof ProtocolDevice) {
                                ProtocolDevice protocolDevice = (ProtocolDevice) baseDevice;
                                DeviceInfo deviceInfo2 = PairedDeviceManager.getInstance().getDeviceInfo(protocolDevice.getTag());
                                if (deviceInfo2 == null) {
                                    Logger2.warn(PairingBase.logTag, "deviceinfo is null");
                                } else {
                                    pairedDeviceInfo = deviceInfo2;
                                    int connectType = protocolDevice.getConnectType();
                                    String hexDeviceId = HexUtils.bytesToHex(deviceInfo2.getDeviceId());
                                    // For example, connectType 0x4400 sets BT as paired, records
                                    // 0x4000 with the BT MAC, and sets LAN as paired. Both P2P
                                    // bits record the P2P MAC, each under its own bit.
                                    if ((connectType & 0x8000) != 0) {
                                        deviceInfo2.setBlePaired(true);
                                        insertPairInfo(hexDeviceId, 0x8000, deviceInfo2.getBleMac());
                                    }

                                    if ((connectType & 0x4000) != 0) {
                                        deviceInfo2.setBtPaired(true);
                                        insertPairInfo(hexDeviceId, 0x4000, deviceInfo2.getBtMac());
                                    }

                                    if ((connectType & 0x2000) != 0) {
                                        deviceInfo2.setP2pPaired(true);
                                        insertPairInfo(hexDeviceId, 0x2000, deviceInfo2.getP2pMac());
                                    }

                                    if ((connectType & 0x1000) != 0) {
                                        deviceInfo2.setP2pPaired(true);
                                        insertPairInfo(hexDeviceId, 0x1000, deviceInfo2.getP2pMac());
                                    }

                                    // LAN is only flagged; no pair-info record is written for it.
                                    if ((connectType & 0x400) != 0) {
                                        deviceInfo2.setLANPaired(true);
                                    }

                                    // The alias is held as a hex string on the device and stored
                                    // as bytes.
                                    if (protocolDevice.getKscAlias() != null) {
                                        deviceInfo2.setAlias(HexUtils.hexToBytes(protocolDevice.getKscAlias()));
                                    }

                                }
                            } else {
                                Logger2.warn(PairingBase.logTag, "it isn't a ProtocolDevice");
                            }
                            // The client hears of the success only when a DeviceInfo was found,
                            // but the event is dispatched to the device either way.
                            if (pairedDeviceInfo == null) {
                                Logger2.warn("DeviceEventSdkImpl", "deviceInfo is null");
                            } else {
                                pairedDeviceInfo.getOuterSdkVersion();
                                pairedDeviceInfo.setOuterSdkVersion(
                                        ScanService.getOuterSdkVersionByPid(this.procPid));
                                this.callback.onPairSuccess(pairedDeviceInfo, msg);
                            }

                            scanDevice.dispatchEvent(SeekerEvent.ofType(event));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // These three states share one failure report. The log text names
                    // DEVICE_PAIR_CONNECTED_FAILED for all three.
                    case DEVICE_RECONNECT_FAILED:
                    case DEVICE_SCREEN_OFF_CANCEL:
                    case DEVICE_PAIR_CONNECTED_FAILED:
                        Logger2.info("DeviceEventSdkImpl", "trace-onSend(sdk), DEVICE_PAIR_CONNECTED_FAILED");
                        try {
                            Message msg = new Message();
                            Bundle bundle = msg.getBundle();
                            // The error code is taken from the view data's sortIndex field and can
                            // be replaced by a same-named key in the extras that are copied below.
                            bundle.putInt("key_msg_error_code", callbackData.sortIndex);
                            ProductAppInfo productInfo = callbackData.appInfo;
                            Logger2.debug("DeviceEventSdkImpl", "connect failure, ProductAppInfo: " + productInfo);
                            if (productInfo != null) {
                                bundle.putString("extra_product_target", productInfo.target);
                                bundle.putString("extra_product_action", productInfo.action);
                                bundle.putString("extra_product_component", productInfo.component);
                                bundle.putInt("extra_product_version", productInfo.versionCode);
                            }
                            Bundle extraBundle = callbackData.extras;
                            if (extraBundle != null) {
                                bundle.putAll(extraBundle);
                            }
                            this.handlePairConnectedFailed(scanDevice, msg);
                            scanDevice.dispatchEvent(SeekerEvent.ofType(event));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    // A device error is reported with error code -2 and pair state 0. The device
                    // gets its reply even when no DeviceInfo exists for the tag.
                    case DEVICE_ERROR:
                        try {
                            deviceInfo = this.deviceManager.getDeviceInfo(scanDevice.getTag());
                            if (deviceInfo == null) {
                                Logger2.warn("DeviceEventSdkImpl", "handleDeviceErrorCallback failed, deviceInfo is null");
                            } else {
                                deviceInfo.setPairState(0x00);
                                Message msg = new Message();
                                msg.getBundle().putInt("key_msg_error_code", -2);
                                deviceInfo.getOuterSdkVersion();
                                deviceInfo.setOuterSdkVersion(ScanService.getOuterSdkVersionByPid(this.procPid));
                                this.callback.onPairFailure(deviceInfo, msg);
                            }

                            scanDevice.dispatchEvent(SeekerEvent.ofType(event));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
        }
    }
}
