/*
 * One access rule for an MQTT topic, made of integer access and allow codes, the topic string and
 * an optional device id, serialized with Gson. DataModel holds a list of these under mqttAcls.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MqttAcl extends AbstractModel implements Serializable {
    /**
     * access and allow start at 0 and, being primitive ints, are always written to JSON even when
     * never set.
     */
    @SerializedName("access")
    private int mAccess = 0;

    @SerializedName("allow")
    private int mAllow = 0;

    @SerializedName("topic")
    private String mTopic;

    @SerializedName("deviceId")
    private String mDeviceId;

    public MqttAcl(){}

    public int getAccess() {
        return mAccess;
    }

    public int getAllow() {
        return mAllow;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getTopic() {
        return mTopic;
    }

    public void setAccess (int access) {
        mAccess = access;
    }

    public void setAllow (int allow) {
        mAllow = allow;
    }

    public void setDeviceId (String deviceId) {
        mDeviceId = deviceId;
    }

    public void setTopic (String topic) {
        mTopic = topic;
    }

    @Override
    public String toJson(){
        return new Gson().toJson(this);
    }

    @Override
    public String toString(){
        return toJson();
    }
}
