package com.heytap.accessory.bean;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the accessory SDK's device bean (outside code that is not served): a TV or other
 * accessory as the fast pair core reports it to the app, found by a scan or known from an earlier
 * pairing. Written from its callers; members that nothing calls are left out.
 *
 * Paired and connect types are bit sets of the SDK: 1 Bluetooth, 2 Wi-Fi P2P, 4 BLE, 8 LAN, 16 the
 * fifth link of the advertised types.
 */
public class DeviceInfo {
    private String tag;
    private byte[] deviceId;
    private byte[] modelId;
    private byte[] alias;
    private String name;
    private byte[] nickName;
    private String bluetoothName;
    private BluetoothDevice bluetoothDevice;
    private String bleMac;
    private String btMac;
    private String p2pMac;
    private String p2pIp;
    private String lanIp;
    private final List<String> lanPairedBssids = new ArrayList<>();
    private boolean blePaired;
    private boolean btPaired;
    private boolean p2pPaired;
    private boolean lanPaired;
    private int pairState;
    private int connectType;
    private int deviceRole;
    private int major = -1;
    private int minor = -1;
    private int signalStrength;
    private int outerSdkVersion = -1;
    private byte[] additionData;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    public byte[] getModelId() {
        return modelId;
    }

    public void setModelId(byte[] modelId) {
        this.modelId = modelId;
    }

    public void setAlias(byte[] alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(byte[] nickName) {
        this.nickName = nickName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public String getBtMac() {
        return btMac;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public String getP2pMac() {
        return p2pMac;
    }

    public void setP2pMac(String p2pMac) {
        this.p2pMac = p2pMac;
    }

    public String getP2pIp() {
        return p2pIp;
    }

    public void setP2pIp(String p2pIp) {
        this.p2pIp = p2pIp;
    }

    public String getLANIp() {
        return lanIp;
    }

    public void setLANIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public List<String> getLANPairedBssids() {
        return lanPairedBssids;
    }

    public void addLANPairedBssid(String bssid) {
        if (bssid != null && !lanPairedBssids.contains(bssid)) {
            lanPairedBssids.add(bssid);
        }
    }

    public void setBlePaired(boolean paired) {
        blePaired = paired;
    }

    public void setBtPaired(boolean paired) {
        btPaired = paired;
    }

    public void setP2pPaired(boolean paired) {
        p2pPaired = paired;
    }

    public void setLANPaired(boolean paired) {
        lanPaired = paired;
    }

    /**
     * The links this device is paired over, as SDK bits.
     */
    public int getPairedType() {
        return (btPaired ? 1 : 0) | (p2pPaired ? 2 : 0) | (blePaired ? 4 : 0) | (lanPaired ? 8 : 0);
    }

    public boolean isPaired() {
        return getPairedType() != 0;
    }

    public int getPairState() {
        return pairState;
    }

    public void setPairState(int pairState) {
        this.pairState = pairState;
    }

    public int getConnectType() {
        return connectType;
    }

    /**
     * Turns the advertised type bits of the core (128 BLE, 64 Bluetooth, 32 P2P, 16 LAN, 8) into
     * the SDK's connect type bits, the reverse of what the advertiser does with a setting.
     */
    public void setConnectTypeFromAdvertiseType(int advertiseType) {
        int type = 0;
        if ((advertiseType & 32) != 0) {
            type |= 2;
        }
        if ((advertiseType & 64) != 0) {
            type |= 1;
        }
        if ((advertiseType & 128) != 0) {
            type |= 4;
        }
        if ((advertiseType & 16) != 0) {
            type |= 8;
        }
        if ((advertiseType & 8) != 0) {
            type |= 16;
        }
        connectType = type;
    }

    public void setDeviceRole(int deviceRole) {
        this.deviceRole = deviceRole;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setAdditionData(byte[] additionData) {
        this.additionData = additionData;
    }

    public int getOuterSdkVersion() {
        return outerSdkVersion;
    }

    public void setOuterSdkVersion(int outerSdkVersion) {
        this.outerSdkVersion = outerSdkVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{tag=" + tag + ", name=" + name + ", major=" + major + ", minor=" + minor
                + ", pairedType=" + getPairedType() + ", connectType=" + connectType + ", role=" + deviceRole + "}";
    }
}
