/*
 * Mutable record of a device's type, addresses (ip, p2pIp, mac, blueMac), name, model, version and
 * flags, created through the fluent Builder and then adjusted with setters. The constructor copies
 * every builder field, so later builder calls do not change an instance already built. scanIp can
 * only be set through the builder and, when non-null, overrides ip in getIp.
 */
package com.ixlalor.tv.call.api.bean;

public class WifiDeviceInfo {
    private int type;
    private String ip;
    private String p2pIp;
    private String name;
    private String mac;
    private String blueMac;
    private String model;
    private boolean isActivated;
    private boolean isSelected;
    private String versionName;
    private int versionCode;
    /**
     * Has no setter or getter of its own; only Builder.scanIp fills it, and only getIp reads it.
     */
    private String scanIp;
    /**
     * Read by isP2pDevice and written by setP2pDevice or the builder's setIsP2pDevice, but left
     * out of toString.
     */
    private boolean isP2pDevice;

    /**
     * Starts a fresh Builder whose fields default to 0, false and null until set.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getBlueMac() {
        return blueMac;
    }

    /**
     * Prefers scanIp whenever it is non-null, so with ip "a" and scanIp "b" this returns "b" and a
     * later setIp("c") still yields "b"; only a null scanIp lets the ip field show through.
     */
    public String getIp() {
        return null != scanIp ? scanIp : ip;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getP2pIp() {
        return p2pIp;
    }

    public int getType() {
        return type;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public boolean isP2pDevice() {
        return isP2pDevice;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public void setBlueMac(String blueMac) {
        this.blueMac = blueMac;
    }

    /**
     * Changes what getIp returns only if the instance was built without a scanIp.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setP2pDevice(boolean isP2pDevice) {
        this.isP2pDevice = isP2pDevice;
    }

    public void setP2pIp(String p2pIp) {
        this.p2pIp = p2pIp;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Prints the raw ip field rather than getIp, so a scanIp override is invisible here, and
        // scanIp and isP2pDevice are omitted; the label reads DeviceInfo, not the class name.
        return "DeviceInfo{" +
                "type=" + type +
                ", ip='" + ip + '\'' +
                ", p2pIp='" + p2pIp + '\'' +
                ", name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", blueMac='" + blueMac + '\'' +
                ", model='" + model + '\'' +
                ", isActivated=" + isActivated +
                ", isSelected=" + isSelected +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }

    /**
     * Private, so instances come only from Builder.build; string fields are copied by reference
     * and so are shared with the builder.
     */
    private WifiDeviceInfo(Builder builder) {
        type = builder.type;
        ip = builder.ip;
        p2pIp = builder.p2pIp;
        name = builder.name;
        mac = builder.mac;
        blueMac = builder.blueMac;
        model = builder.model;
        isActivated = builder.isActivated;
        isSelected = builder.isSelected;
        versionName = builder.versionName;
        versionCode = builder.versionCode;
        scanIp = builder.scanIp;
        isP2pDevice = builder.isP2pDevice;
    }

    /**
     * Mirrors the outer class's fields with one chainable method per field, each returning this so
     * calls can be strung together before build.
     */
    public static final class Builder {
        private int type;
        private String ip;
        private String p2pIp;
        private String name;
        private String mac;
        private String blueMac;
        private String model;
        private boolean isActivated;
        private boolean isSelected;
        private String versionName;
        private int versionCode;
        private String scanIp;
        private boolean isP2pDevice;

        private Builder() {
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder p2pIp(String p2pIp) {
            this.p2pIp = p2pIp;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder mac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder blueMac(String blueMac) {
            this.blueMac = blueMac;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder isActivated(boolean isActivated) {
            this.isActivated = isActivated;
            return this;
        }

        public Builder isSelected(boolean isSelected) {
            this.isSelected = isSelected;
            return this;
        }

        public Builder versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder versionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder scanIp(String scanIp) {
            this.scanIp = scanIp;
            return this;
        }

        /**
         * Unlike the other builder methods this one carries a set prefix; it is the builder's only
         * way to fill isP2pDevice.
         */
        public Builder setIsP2pDevice(boolean p2pDevice) {
            isP2pDevice = p2pDevice;
            return this;
        }

        /**
         * Each call makes a new instance from the current builder values, so one builder can
         * produce several instances that differ only in fields changed between calls.
         */
        public WifiDeviceInfo build() {
            return new WifiDeviceInfo(this);
        }
    }
}
