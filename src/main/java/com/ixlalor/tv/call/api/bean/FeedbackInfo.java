/*
 * Collects a device's identity and environment (serial number, model, size, language, brand, root
 * flag, ROM and Android versions, fingerprint, branch and names) together with grant_type, scope,
 * client_id and client_secret values in one mutable holder. Three fields carry Gson SerializedName
 * annotations, so their JSON keys are User-Agent, finger-print and sub-branch. The rest use their
 * field names under Gson's default naming policy.
 */
package com.ixlalor.tv.call.api.bean;

import com.google.gson.annotations.SerializedName;

public class FeedbackInfo {
    private String sn;//设备的SN码
    private String mode;//设备型号
    private String deviceSize;//设备尺寸
    private String deviceLanguage;//设备语言
    private String brand;//设备品牌
    /**
     * The boolean field is named isRoot, with accessors isRoot() and setRoot(boolean). Gson works
     * on the field name, so its JSON key is isRoot, not root.
     */
    private boolean isRoot;//是否root状态
    private String romVersion;//ROM 版本号
    private String androidVersion;//Android 版本号
    /**
     * Underscore names such as grant_type, client_id and client_secret serialize under exactly
     * those names. Renaming the Java field to camel case would change the key unless a
     * SerializedName annotation is added.
     */
    private String grant_type;
    private String scope;
    /**
     * The annotation fixes the JSON key, so renaming the userAgent field leaves the wire format
     * unchanged, while editing the annotation string changes it.
     */
    @SerializedName("User-Agent")
    private String userAgent;
    @SerializedName("finger-print")
    private String fingerPrint;//机器的指纹
    @SerializedName("sub-branch")
    private String subBranch;//分支
    private String tvName;
    private String deviceName;//设备名
    /**
     * client_id and client_secret have getters and setters but are left out of toString, so
     * printing this object does not show them.
     */
    private String client_id;
    private String client_secret;

    @Override
    public String toString() {
        // Prints the fields in declaration order from sn through deviceName. A field added later
        // must also be added here to appear in the output.
        return "FeedbackInfo{" + "sn='" + sn + '\'' + ", mode='" + mode + '\'' + ", deviceSize='" + deviceSize + '\'' + ", deviceLanguage='" + deviceLanguage + '\'' + ", brand='" + brand + '\'' + ", isRoot=" + isRoot + ", romVersion='" + romVersion + '\'' + ", androidVersion='" + androidVersion + '\'' + ", grant_type='" + grant_type + '\'' + ", scope='" + scope + '\'' + ", userAgent='" + userAgent + '\'' + ", fingerPrint='" + fingerPrint + '\'' + ", subBranch='" + subBranch + '\'' + ", tvName='" + tvName + '\'' + ", deviceName='" + deviceName + '\'' + '}';
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSize() {
        return deviceSize;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public String getMode() {
        return mode;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getScope() {
        return scope;
    }

    public String getSn() {
        return sn;
    }

    public String getSubBranch() {
        return subBranch;
    }

    public String getTvName() {
        return tvName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSize(String deviceSize) {
        this.deviceSize = deviceSize;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSubBranch(String subBranch) {
        this.subBranch = subBranch;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
