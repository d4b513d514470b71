/*
 * Plain holder for one device's configuration: identity strings, major type and subtype, animation
 * names, many on/off switches, and a map from target name to ConfigState. All fields are public
 * and mutable and are set by whatever code builds the configuration. Per-target lookups go through
 * configMap, and toString builds a log line in which only the name is masked.
 */
package com.heytap.accessory.fastpaircore.sdk.seeker.config;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.seeker.device.config.AutoNsdInfo;
import com.heytap.accessory.fastpaircore.seeker.device.config.ConfigState;

import java.util.HashMap;
import java.util.Map;

public class DeviceConfigInfo {
    public String version;
    public String name;
    public String discoveryRssi;
    public String publicKey;
    public int majorType;
    public int subType;
    public String startAnimation;
    public String startAnimationDark;
    /**
     * Every boolean switch defaults to false and authRetryTime defaults to 3, so values never
     * assigned keep these defaults.
     */
    public boolean otherSupplement = false;
    /**
     * {
     * "targetName1",{ConfigState}
     * "targetName2",{ConfigState}
     * "targetName3",{ConfigState}
     * }
     */
    public HashMap<String, ConfigState> configMap = new HashMap<>(8);

    public boolean controllScan = false;
    public int authRetryTime = 3;
    public boolean deviceCustomName = false;
    public boolean connectedStartComponent = false;
    public boolean connectedFailedStartComponent = false;
    public boolean reconnectedStartComponent = false;
    public boolean reconnectedFailedStartComponent = false;
    public boolean reconnectedChangeDescription = false;
    public boolean defaultHide = false;
    public boolean discoveryMp4IsLooping = false;
    public boolean connectingMp4IsLooping = false;
    public boolean afterAuthMp4IsLooping = false;
    public boolean connectedMp4IsLooping = false;
    public boolean reconnectedMp4IsLooping = false;
    /**
     * Null until assigned; toString then prints "null".
     */
    public AutoNsdInfo autoNsdInfo;

    public ConfigState getConfigState(String targetName) {
        // Returns null when no entry exists for targetName, including a null key that was never
        // stored.
        return configMap.get(targetName);
    }

    public ProductAppInfo getProductAppInfo(String targetName) {
        // This does the map lookup twice: once to test for a missing entry (returning null), and
        // again to read the ProductAppInfo.
        if (getConfigState(targetName) == null) {
            return null;
        }
        return getConfigState(targetName).getProductAppInfo();
    }

    public StringBuilder formatConfigMap() {
        StringBuilder sb = new StringBuilder();
        // Entries come out in HashMap iteration order, which can differ between runs. Each entry
        // is printed as {key=value} using the ConfigState's toString.
        for (Map.Entry<String, ConfigState> entry : configMap.entrySet()) {
            sb.append("{" + entry.toString() + "}");
        }
        return sb;
    }

    @Override
    public String toString() {
        // The output is labelled "ConfigInfo2" and uses m-prefixed labels rather than the field
        // names, so searches in logs must use those labels.
        return "ConfigInfo2{" +
                "mVersion='" + version + '\'' +
                ", mName='" + LogMasker.mask(name) + '\'' +
                ", mDiscoveryRssi='" + discoveryRssi + '\'' +
                ", mPublicKey='" + publicKey + '\'' +
                ", mMajorType=" + majorType +
                ", mSubType=" + subType +
                ", mStartAnimation='" + startAnimation + '\'' +
                ", mStartAnimationDark='" + startAnimationDark + '\'' +
                ", mOtherSupplement=" + otherSupplement +
                ", configMap=" + configMap.size() + ":" + "{ " + formatConfigMap() + " }" +
                ", mIsControllScan=" + controllScan +
                ", mAuthRetryTime=" + authRetryTime +
                ", mIsDeviceCustomName=" + deviceCustomName +
                ", mIsConnectedStartComponent=" + connectedStartComponent +
                ", mIsConnectedFailedStartComponent=" + connectedFailedStartComponent +
                ", mIsReconnectedStartComponent=" + reconnectedStartComponent +
                ", mIsReconnectedFailedStartComponent=" + reconnectedFailedStartComponent +
                ", mIsReconnectedChangeDescription=" + reconnectedChangeDescription +
                ", mIsDefaultHide=" + defaultHide +
                ", mDiscoveryMp4IsLooping=" + discoveryMp4IsLooping +
                ", mConnectingMp4IsLooping=" + connectingMp4IsLooping +
                ", mAfterAuthMp4IsLooping=" + afterAuthMp4IsLooping +
                ", mConnectedMp4IsLooping=" + connectedMp4IsLooping +
                ", mReconnectedMp4IsLooping=" + reconnectedMp4IsLooping +
                ", mAutoNsdInfo='" + autoNsdInfo + '}';
    }
}
