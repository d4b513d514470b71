package com.ixlalor.tv.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixlalor.tv.util.TvLog;

/**
 * Parcelable record of one scan result. Equality and hash use only the MAC address.
 */
public class BleDevice implements Parcelable {

    private BluetoothDevice mDevice;
    private String mDevName;
    private String mMac;
    private String mWifiName;
    private long addtime;
    private int mMfrsId = -1;
    private String mshortMac;
    public BleDevice(ScanResult result) {
        mDevice = result.getDevice();
        mMac = mDevice.getAddress();
        mDevName = mDevice.getName();
        this.addtime = System.currentTimeMillis();
        ScanRecord scanRecord = result.getScanRecord();
        // When a scan record exists, its advertised name replaces the device name, even if the
        // advertised name is null.
        if (scanRecord != null) {
            mDevName = scanRecord.getDeviceName();
            SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
            if (manufacturerData != null && manufacturerData.size() > 0) {
                // Only the first key is kept as the manufacturer id. The payload checks below look
                // up two fixed ids regardless of it.
                mMfrsId = manufacturerData.keyAt(0);
                byte[] bytes1 = scanRecord.getManufacturerSpecificData(1839);
                byte[] bytes2 = scanRecord.getManufacturerSpecificData(1946);
                if (bytes1 != null) {
                    // A three-byte payload is a short MAC such as "0A:FF:01". Returning here skips
                    // the second id and leaves mWifiName null.
                    if (bytes1.length == 3) {
                        mshortMac = bytesToMacString(bytes1);
                        TvLog.logDebug("BleDevice", "mshortMac: =" + mshortMac);
                        return;
                    } else if (bytes1.length >= 4) {
                        // Longer payloads skip four leading bytes, and the rest, decoded with the
                        // default charset, is the Wi-Fi name. Exactly four bytes give an empty
                        // name, which trimChar turns into null. Payloads of one or two bytes are
                        // ignored.
                        mWifiName = new String(bytes1, 4, bytes1.length - 4);
                        mWifiName = trimChar(mWifiName, '\"');
                        TvLog.logDebug("BleDevice", "mWifiName: =" + mWifiName);
                    }
                }
                if (bytes2 != null) {
                    if (bytes2.length == 3) {
                        mshortMac = bytesToMacString(bytes2);
                        TvLog.logDebug("BleDevice", "mshortMac: =" + mshortMac);
                        return;
                    } else if (bytes2.length >= 4) {
                        // When both ids carry a name, this one overwrites the first.
                        mWifiName = new String(bytes2, 4, bytes2.length - 4);
                        mWifiName = trimChar(mWifiName, '\"');
                        TvLog.logDebug("BleDevice", "mWifiName: =" + mWifiName);
                    }
                }
            }
        }
    }

    /**
     * Uppercase and colon-separated, so {10, -1} gives "0A:FF". An empty array gives "".
     */
    public static String bytesToMacString(byte[] bytes) {
        StringBuffer macString = new StringBuffer();
        int digital = 0;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }

            String s = Integer.toHexString(digital).toUpperCase();
            if (s.length() < 2) {
                macString.append("0");
            }
            macString.append(s);
            if(i < bytes.length - 1) macString.append(":");
        }
        return macString.toString();
    }

    private String trimChar(String str, char f) {
        if (TextUtils.isEmpty(str)) return null;
        while (!str.isEmpty()) {
            if (str.length() == 1 && str.charAt(0) == f) {
                str = "";
                break;
            }
            str = str.substring(str.indexOf(f) == 0 ? 1 : 0, (str.lastIndexOf(f) + 1) == str.length() ? str.lastIndexOf(f) : str.length());
            boolean startsFlag = str.indexOf(f) == 0;
            boolean endsFlag = (str.lastIndexOf(f) + 1) == str.length();
            if (!startsFlag && !endsFlag) {
                break;
            }
        }
        return str;
    }

    public String getDevName() {
        return mDevName;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getMac() {
        return mMac;
    }

    public int getManufacturerId() {
        return mMfrsId;
    }

    @Override
    public boolean equals(Object o) {    //自定义比较方式需要复写Object类的equals()和hashCode()方法 ，否则会调用Object类的方法
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BleDevice bleDevice = (BleDevice) o;
        // Matches by MAC alone, so two scans of the same device compare equal. hashCode must stay
        // in step with this.
        return mMac != null ? mMac.equals(bleDevice.mMac) : bleDevice.mMac == null;
    }

    public String getShortMac() {
        return mshortMac;
    }

    public void setDevName(String devName) {
        mDevName = devName;
    }

    @Override
    public int hashCode() {
        return mMac != null ? mMac.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "BleDevice{" +
                "mDevice=" + mDevice +
                ", mDevName='" + mDevName + '\'' +
                ", mMac='" + mMac + '\'' +
                ", mWifiName='" + mWifiName + '\'' +
                ", addtime=" + addtime +
                ", mMfrsId=" + mMfrsId +
                ", mshortMac=" + mshortMac +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, and both stubs rely on
        // it.
        dest.writeParcelable(this.mDevice, flags);
        dest.writeString(this.mDevName);
        dest.writeString(this.mMac);
        dest.writeString(this.mWifiName);
        dest.writeLong(this.addtime);
        dest.writeInt(this.mMfrsId);
        dest.writeString(this.mshortMac);
    }

    protected BleDevice(Parcel in) {
        this.mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.mDevName = in.readString();
        this.mMac = in.readString();
        this.mWifiName = in.readString();
        this.addtime = in.readLong();
        this.mMfrsId = in.readInt();
        this.mshortMac = in.readString();
    }

    public static final Parcelable.Creator<BleDevice> CREATOR = new Parcelable.Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return new BleDevice(source);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };


}
