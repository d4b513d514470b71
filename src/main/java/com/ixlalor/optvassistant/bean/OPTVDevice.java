/*
 * Represents one TV device that the app either found or loaded from storage. It can be built from
 * four sources: a database cursor row, a Wi-Fi discovery record, an accessory DeviceInfo or a BLE
 * scan result, and each one fills a different subset of fields. Most predicates work out a
 * hardware family from the model string through getModel, which logs on every call. They then
 * combine that family with versionCode thresholds, and for multicast and feedback with an
 * India-region check, to answer the isSupport queries. A connection state starts idle and callers
 * set and read it freely. Identity for equals and hashCode is the BLE MAC when an accessory record
 * is attached, and otherwise ip, name and model together.
 */
package com.ixlalor.optvassistant.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.ixlalor.optvassistant.utils.IndianMemberHelper;
import com.ixlalor.tv.util.TvLog;
import com.ixlalor.tv.ble.BleDevice;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OPTVDevice {
    private static final String TAG = "OPTVDevice";

    /**
     * These version codes are compared only for 55Q1 and 55Q1Pro models, by the OTA predicates
     * below.
     */
    private static final int VERSION_OTA1 = 2;
    private static final int VERSION_OTA2 = 4;
    private static final int VERSION_OTA3 = 300;
    private static final int VERSION_OTA5 = 400;

    public static final String OPTV_9617_Q2_MODEL = "65Q2";
    public static final String OPTV_9617_Q2_Pro_MODEL = "65Q2-Pro";

    public static final String OPTV_Q1_MODEL = "55Q1";
    public static final String OPTV_Q1_PRO_MODEL = "55Q1Pro";
    public static final String OPTV_55U_MODEL = "55U";
    public static final String OPTV_43UD_MODEL = "43UD";
    public static final String OPTV_50UD_MODEL = "50UD";
    public static final String OPTV_43Y1S_MODEL = "43Y1S";
    public static final String OPTV_43Y1S_Pro_MODEL = "43Y1S-Pro";
    public static final String OPTV_50Y1S_Pro_MODEL = "50Y1S-Pro";
    public static final String OPTV_43Y1S_Edge_MODEL = "43Y1S-Edge";
    public static final String OPTV_32Y1S_Edge_MODEL = "32Y1S-Edge";

    public static final String OPTV_32Y1S_MODEL = "32Y1S";
    public static final String OPTV_50Y_MODEL = "50U1S";
    public static final String OPTV_55Y_MODEL = "55U1S";
    public static final String OPTV_65Y_MODEL = "65U1S";

    public static final String OPTV_50Y_MODEL_OLD = "50Y";
    public static final String OPTV_55Y_MODEL_OLD = "55Y";
    public static final String OPTV_65Y_MODEL_OLD = "65Y";

    public static final String OPMINI_ONE_MODEL = "SWTV";
    public static final String OPMINI_TWO_MODEL = "Y Series";
    /**
     * Filled once in the static block. is9617TV and isSupportMsgBoard match a model against this
     * list by exact, case-sensitive equality, and so do the Google TV and game pad checks through
     * is9617TV.
     */
    public static final List<String> OPTV_9617_MODELS = new ArrayList<>();

    public static final String OPTV_9216_43Y2_MODEL = "43Y2";
    public static final String OPTV_9216_32Y2_MODEL = "32Y2";
    public static final String OPTV_9216_40Y2_MODEL = "40Y2";

    public static final List<String> OPTV_9216_Y2_MODELS = new ArrayList<>();

    static {
            // Besides the named model constants, each list holds one extra entry, so a device
            // whose model equals that entry also counts as part of the family.
            OPTV_9617_MODELS.add("E00");
            OPTV_9617_MODELS.add(OPTV_9617_Q2_Pro_MODEL);
            OPTV_9617_MODELS.add(OPTV_9617_Q2_MODEL);

            OPTV_9216_Y2_MODELS.add("G00");
            OPTV_9216_Y2_MODELS.add(OPTV_9216_43Y2_MODEL);
            OPTV_9216_Y2_MODELS.add(OPTV_9216_32Y2_MODEL);
            OPTV_9216_Y2_MODELS.add(OPTV_9216_40Y2_MODEL);
    }


    /**
     * The only thing that matters about these hex values is that they differ from each other. A
     * new device starts idle, and the setters below assign a state directly, so any order of
     * transitions is accepted.
     */
    private static final int CONNECT_STATE_IDLE = 0x15;
    private static final int CONNECT_STATE_ING = 0x16;
    private static final int CONNECT_STATE_SUCCES = 0x17;
    private static final int CONNECT_STATE_FAIL = 0x18;
    private int mState = CONNECT_STATE_IDLE;

    private int type;
    private String name;//device name,eg Beast2 Player
    private String ip;//device IP address
    private String p2pIp;//device IP address in p2p network
    private String mac;//device mac address,eg ACB88TD19000000
    private String model;//device model,eg 55Q1Pro,
    private String versionName;//version name,eg 1.0.1 (4)
    private String blueMac;//blue mac
    private String wifiMac;//wifi mac
    private int versionCode;//version info,only number eg 4
    private boolean isActivated;
    private boolean isSelected;//if the device is selected

    private boolean isP2pDevice;//if use p2p network,eg hotspot

    private BleDevice mBleDevice;
    /**
     * When this is non-null, equals and hashCode compare blueMac only.
     */
    private DeviceInfo mOafDevice;
    /**
     * False for rows loaded from a cursor and true for every device built from a live discovery
     * source.
     */
    private boolean mSearchable;//if can search

    private String mShortBlueMac;

    /**
     * Builds a device from a stored row, reading column names exactly as written, including the
     * lowercase "versionname". p2pIp, isP2pDevice and the BLE and accessory references stay unset.
     */
    public OPTVDevice(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("name"));
        ip = cursor.getString(cursor.getColumnIndex("ip"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        mac = cursor.getString(cursor.getColumnIndex("mac"));
        model = cursor.getString(cursor.getColumnIndex("model"));
        versionName = cursor.getString(cursor.getColumnIndex("versionname"));
        versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
        isActivated = (cursor.getInt(cursor.getColumnIndex("activated")) == 1);

        blueMac = cursor.getString(cursor.getColumnIndex("bluemac"));
        wifiMac = cursor.getString(cursor.getColumnIndex("wifimac"));
        isSelected = (cursor.getInt(cursor.getColumnIndex("selected")) == 1);

        mSearchable = false;
    }

    /**
     * Builds a device from a Wi-Fi discovery record. A null or empty model becomes "unknown",
     * which isSupportFeedBack accepts explicitly. wifiMac is not copied and stays null.
     */
    public OPTVDevice(WifiDeviceInfo data, boolean isP2pDevice) {
        this.type = data.getType();
        this.ip = data.getIp();
        this.p2pIp = data.getP2pIp();
        this.name = data.getName();
        this.mac = data.getMac();
        this.model = data.getModel();
        if (TextUtils.isEmpty(this.model)) {
            this.model = "unknown";
        }
        this.blueMac = data.getBlueMac();
        this.versionName = data.getVersionName();
        this.versionCode = data.getVersionCode();
        this.isActivated = data.isActivated();
        this.isSelected = data.isSelected();
        this.mSearchable = true;
        this.isP2pDevice = isP2pDevice;
    }

    /**
     * Only name and BLE MAC are set, so model is null and model matches such as is55Q1 or is9617TV
     * return false. versionCode is 0, and equality rests on blueMac.
     */
    public OPTVDevice(DeviceInfo data) {
        this.name = data.getName();
        this.blueMac = data.getBleMac();
        this.mSearchable = true;
        this.mOafDevice = data;
    }

    /**
     * Name and MAC come from the BleDevice, which isBleDevice then reports. While ip and model
     * stay null and no accessory record is attached, equals cannot match this device to any other.
     */
    public OPTVDevice(BleDevice device) {
        this.name = device.getDevName();
        this.blueMac = device.getMac();
        this.mBleDevice = device;
        this.mSearchable = true;
        this.mShortBlueMac = device.getShortMac();
    }

    /**
     * Treats the 43Y1S-Pro and 43UD model strings as one hardware type; is9612TV includes it.
     */
    public boolean is43Y1SProTV() {
        return getModel() != null && (getModel().equals(OPTV_43Y1S_Pro_MODEL) || getModel().equals(OPTV_43UD_MODEL));
    }

    /**
     * Same pairing for 50Y1S-Pro and 50UD.
     */
    public boolean is50Y1SProTV() {
        return getModel() != null && (getModel().equals(OPTV_50Y1S_Pro_MODEL) || getModel().equals(OPTV_50UD_MODEL));
    }

    public boolean is55Q1() {
        return OPTV_Q1_MODEL.equals(getModel());
    }

    public boolean is55Q1Pro() {
        return OPTV_Q1_PRO_MODEL.equals(getModel());
    }

    public boolean is55UTV() { return OPTV_55U_MODEL.equals(getModel());
    }

    /**
     * Uses exact list membership, so a model such as "65q2" in lower case does not match.
     */
    public boolean is9617TV() {
        return getModel() != null && OPTV_9617_MODELS.contains(getModel());
    }

    public boolean is9216Y2TV() {
        return getModel() != null && OPTV_9216_Y2_MODELS.contains(getModel());
    }

    /**
     * The current names must match exactly, while the three older names ignore case. For example,
     * "55y" matches but "55u1s" does not. Both Y1S Pro pairings are also included.
     */
    public boolean is9612TV() {
        return getModel() != null && (getModel().equals(OPTV_50Y_MODEL)
                || getModel().equals(OPTV_55Y_MODEL)
                || getModel().equals(OPTV_65Y_MODEL)
                || getModel().equalsIgnoreCase(OPTV_50Y_MODEL_OLD)
                || getModel().equalsIgnoreCase(OPTV_55Y_MODEL_OLD)
                || getModel().equalsIgnoreCase(OPTV_65Y_MODEL_OLD)
                || is43Y1SProTV()
                || is50Y1SProTV());
    }

    /**
     * Lowercases the model before searching, so a model containing "other" in any case, such as
     * "Other32", counts here. isOldPlatform's own check for "other" is case-sensitive.
     */
    public boolean is6683TradingDev() {
        return getModel() != null && getModel().toLowerCase().contains("other");
    }

    /**
     * Matches a discovery record on name, ip, model and version name together; a record missing
     * any of these four never matches. The comparison calls equals on this device's own values, so
     * those must be non-null too.
     */
    public boolean isSameDevice(WifiDeviceInfo data) {
        if (data == null) {
            return false;
        }
        if (data.getName() == null || data.getIp() == null
                || data.getModel() == null || data.getVersionName() == null) {
            return false;
        }
        return getName().equals(data.getName())
                && getIp().equals(data.getIp())
                && getModel().equals(data.getModel())
                && getVersionName().equals(data.getVersionName());
    }

    public boolean isIdle() {
        return mState == CONNECT_STATE_IDLE;
    }

    public boolean isConnectting() {
        return mState == CONNECT_STATE_ING;
    }

    public boolean isConnected() {
        return mState == CONNECT_STATE_SUCCES;
    }

    public boolean isFail() {
        return mState == CONNECT_STATE_FAIL;
    }

    public void setIDle() {
        mState = CONNECT_STATE_IDLE;
    }

    public void setSuccess() {
        mState = CONNECT_STATE_SUCCES;
    }

    public void setFail() {
        mState = CONNECT_STATE_FAIL;
    }

    public void setConnectting() {
        mState = CONNECT_STATE_ING;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getP2pIp() {
        return p2pIp;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Logs at debug level on every call. Predicates below call this several times per check, so
     * one feature query can log the model repeatedly.
     */
    public String getModel() {
        TvLog.logDebug(TAG, "model=" + model);
        return model;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getBlueMac() {
        return blueMac;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean b) {
        isActivated = b;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean b) {
        isSelected = b;
    }

    public boolean isMiniOne() {
        return OPMINI_ONE_MODEL.equals(getModel());
    }

    public boolean isMiniTwo() {
        return OPMINI_TWO_MODEL.equals(getModel());
    }

    public boolean isOPMiniTV() {
        return isMiniOne() || isMiniTwo() || is6683TradingDev();
    }

    /**
     * Rebuilds a discovery record from this device. blueMac, versionName and wifiMac are not
     * passed to the builder.
     */
    public WifiDeviceInfo getDeviceInfo() {
        return WifiDeviceInfo.newBuilder()
                .ip(ip)
                .p2pIp(p2pIp)
                .name(name)
                .mac(mac)
                .model(model)
                .isActivated(isActivated)
                .isSelected(isSelected)
                .type(type)
                .versionCode(versionCode)
                .setIsP2pDevice(isP2pDevice)
                .build();
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.mBleDevice = bleDevice;
    }

    public boolean isBleDevice() {
        return mBleDevice != null;
    }

    /**
     * Multicast needs the India region, a non-trading device,
     * version code 420 or above and a supported model.
     */
    public boolean isSupportMulticast() {
        // The region check runs first and logs when it fails. Example: in India, a 55Q1Pro with
        // versionCode 420 passes. The same set at versionCode 419 returns false, and so does any
        // model containing "Y1G".
        if (!IndianMemberHelper.getInstance().isInIndia()){
            TvLog.logDebug(TAG, "isSupportMulticast: NOT IN INDIA");
            return false;
        }
        if (getModel() != null && isTradingDev()) {
            return false;
        }
        return versionCode >= 420 &&
                (is9612TV() || is55UTV() || is55Q1TV() || is9617TV() || is9216Y2TV());
    }

    /**
     * Version 600 is also the gate for media session control and GIF capture, and, together with a
     * family check, for the game pad.
     */
    public boolean isSupportRecommendApp() {
        return versionCode >= 600;
    }

    public boolean isSupportKidMode() {
        // Returns false only for the two model lists that isGoogleTV groups; a device with a null
        // model gets true.
        if (isGoogleTV()){
            return false;
        }else {
            return true;
        }
    }

    /**
     * The OTA predicates apply only to 55Q1 and 55Q1Pro; for any other model each one returns
     * false whatever the version. Example for a 55Q1 at versionCode 4: isOTA2, isAboveOTA2 and
     * isUnderOTA3 are true, while isUnderOTA2 and isAboveOTA3 are false.
     */
    public boolean isUnderOTA2() {
        return is55Q1TV() && getVersionCode() < VERSION_OTA2;
    }

    public boolean isOTA2() {
        return is55Q1TV() && getVersionCode() == VERSION_OTA2;
    }

    public boolean isUnderOTA3() {
        return is55Q1TV() && getVersionCode() < VERSION_OTA3;
    }

    public boolean isOTA1() {
        return is55Q1TV() && getVersionCode() == VERSION_OTA1;
    }

    public boolean isAboveOTA2() {
        return is55Q1TV() && getVersionCode() >= VERSION_OTA2;
    }

    public boolean isAboveOTA3() {
        return is55Q1TV() && getVersionCode() >= VERSION_OTA3;
    }

    public boolean isAboveOTA5() {
        return is55Q1TV() && getVersionCode() >= VERSION_OTA5;
    }

    public boolean is55Q1TV() {
        return is55Q1() || is55Q1Pro();
    }

    public boolean isSearchable() {
        return mSearchable;
    }

    public void setSearchable(boolean searchable) {
        this.mSearchable = searchable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setP2pIp(String p2pIp) {
        this.p2pIp = p2pIp;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setOafDevice(DeviceInfo oafDevice) {
        mOafDevice = oafDevice;
    }

    public DeviceInfo getOafDevice() {
        return mOafDevice;
    }

    public boolean isOafDevice() {
        return mOafDevice != null;
    }

    public void setShortBlueMac(String shortBlueMac) {
        mShortBlueMac = shortBlueMac;
    }

    public String getShortBlueMac() {
        return mShortBlueMac;
    }

    public boolean isSupportMediaSessionControl(){
        return versionCode >= 600;
    }

    /**
     * Logs the version on each call. The threshold of 420 is the same one multicast uses.
     */
    public boolean isSupportUserMetric(){
        TvLog.logDebug(TAG,"versionCode " + versionCode);
        return versionCode >= 420;
    }

    /**
     * Requires both version 600 and one of the two families that isGoogleTV covers.
     */
    public boolean isSupportGamePad(){
        return versionCode >= 600 && (is9617TV() || is9216Y2TV());

    }
    public boolean isOldPlatform(){
        // These substring checks are case-sensitive. "55Q1" covers both 55Q1 and 55Q1Pro, and
        // "other" must be lower case here, unlike in is6683TradingDev.
        return getModel() != null && (getModel().equals(OPMINI_TWO_MODEL)
                || getModel().equals(OPMINI_ONE_MODEL)
                || getModel().contains("other")
                || getModel().contains("55Q1")
                || getModel().equals(OPTV_55U_MODEL));
    }

    private boolean isY1GTV() {
        // Upper-cases the model first, so "y1g" anywhere in it also matches. It is private and
        // read only through isTradingDev.
        return getModel() != null && (getModel().toUpperCase().contains("Y1G"));
    }

    public boolean isTradingDev() {
        return is6683TradingDev()||isY1GTV();
    }

    public boolean isGoogleTV()
    {
        // True for the same two model lists that gate the game pad and turn kid mode off.
        return is9617TV() || is9216Y2TV();
    }

    public boolean isSupportFeedBack() {
        if (!IndianMemberHelper.getInstance().isInIndia()){
            TvLog.logDebug(TAG, "isSupportFeedBack: NOT IN INDIA");
            return false;
        }
        //collect contact info is hide on TradingDev version
        if(getModel() != null && isTradingDev()){
           return false;
        }
        // Once past the region and trading checks, any model outside the old-platform set passes.
        // Old-platform models can still pass as 55U, or as 55Q1 at version 400 or above. Example:
        // a 55Q1 at versionCode 300 returns false and at 400 returns true, while a null model
        // returns false.
        return getModel() != null && (isAboveOTA5() || is55UTV() || getModel().equals("unknown") || is9612TV() || is9617TV() || !isOldPlatform());
    }

    public boolean isY1STV() {
        return OPTV_43Y1S_MODEL.equals(getModel()) || OPTV_32Y1S_MODEL.equals(getModel());
    }

    public boolean isY1SEDGETV() {
        return OPTV_43Y1S_Edge_MODEL.equals(getModel()) || OPTV_32Y1S_Edge_MODEL.equals(getModel());
    }

    public  boolean isSupportMsgBoard(){
        // Exact membership in the 9617 list; a null model is simply not found, so it returns
        // false.
        return OPTV_9617_MODELS.contains(getModel());
    }
    public  boolean isSupportTimer(){
        // False for trading devices and for the SWTV, Y Series and "other" mini models. True
        // otherwise, including for a null model.
        return !(isTradingDev()||isOPMiniTV());
    }
    @Override
    public boolean equals(Object obj) {
        // The rule depends on this device. With an accessory record attached, only blueMac is
        // compared. Otherwise ip, model and name must all be non-null on the argument and equal.
        // The argument must be a non-null OPTVDevice, since it is cast and dereferenced without
        // checks.
        OPTVDevice object = (OPTVDevice) obj;
        if (isOafDevice()) {
            return blueMac.equals(object.blueMac);
        } else {
            String ip = object.ip;
            String name = object.name;
            String model = object.model;

            return ip != null && name != null && model != null
                    && ip.equals(this.ip)
                    && model.equals(this.model)
                    && name.equals(this.name);
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals: hashes blueMac for accessory devices and ip, name and model together
        // otherwise, so equal devices produce equal hashes.
        if (isOafDevice()) {
            return Objects.hashCode(blueMac);
        }
        return Objects.hash(ip, name, model);
    }

    @Override
    public String toString() {
        // Omits the accessory record, the short BLE MAC and the p2p flag.
        return "OPTVDevice{" +
                "type=" + type +
                ", ip='" + ip + '\'' +
                ", p2pIp='" + p2pIp + '\'' +
                ", name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", model='" + model + '\'' +
                ", versionName='" + versionName + '\'' +
                ", blueMac='" + blueMac + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                ", versionCode=" + versionCode +
                ", isActivated=" + isActivated +
                ", isSelected=" + isSelected +
                ", mState=" + mState +
                ", mBleDevice=" + mBleDevice +
                ", mSearchable=" + mSearchable +
                '}';
    }

    public boolean isP2pDevice() {
        return isP2pDevice;
    }

    public boolean isSupportCaptureGif(){
        return versionCode >= 600;
    }

}
