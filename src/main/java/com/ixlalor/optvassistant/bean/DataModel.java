/*
 * Holds MQTT login data (username, password, key, iv) and a list of MqttAcl topic rules, and maps
 * them to and from the JSON shape shown below through Gson and the @SerializedName keys. toString
 * returns the same JSON, so printing the object gives the full JSON text.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Mqtt认证四元数据<br>
 * <p><br>
 * JSON格式：<br>
 * {<br>
 * 	"username":"imeiPhone",<br>
 * 	"password":"pw",<br>
 * 	"key":"aaaaaaa",<br>
 * 	"iv":"bbbbbbb",<br>
 * 	"mqttAcls":[	<br>
 * 	{<br>
 * 		"access":3,<br>
 * 		"allow":0,<br>
 * 		"topic":"/sc/imeiGateway/callback"<br>	
 * 	},<br>
 * 	{<br>
 * 		"access":2,<br>
 * 		"allow":1,<br>
 * 		"topic":"#"<br>
 * 	}<br>
 * 	]<br>
 * }<br>
 * </p>
 */
public class DataModel extends  AbstractModel implements Serializable {
    public DataModel(){
    }

    @SerializedName("username")
    private String  mUsername = null;

    @SerializedName("password")
    private String mPassword = null;

    @SerializedName("key")
    private String   mKey = null;

    @SerializedName("iv")
    private String  mIv = null;

    /**
     * Each MqttAcl is written as a nested JSON object inside the mqttAcls array; a null list is
     * left out.
     */
    @SerializedName("mqttAcls")
    private List<MqttAcl> mAcls = null;

    public List<MqttAcl> getAcls () {
        return mAcls;
    }

    public String getIv() {
        return mIv;
    }

    public String getKey() {
        return mKey;
    }

    public String getPassowrd() {
        return mPassword;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setAcls (List<MqttAcl> acls) {
        mAcls = acls;
    }

    public void setIv (String iv) {
        mIv = iv;
    }

    public void setKey (String key) {
        mKey = key;
    }

    public void setPassword (String password) {
        mPassword = password;
    }

    public void setUsername (String username) {
        mUsername = username;
    }

    @Override
    public String toJson(){
        return new Gson().toJson(this);
    }

    @Override
    public String  toString(){
        return toJson();
    }
}
