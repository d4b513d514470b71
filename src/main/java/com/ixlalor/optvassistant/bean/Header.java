/*
 * Holds the header fields of an event message and serializes them with Gson under the
 * @SerializedName keys. Every field except messageId starts null and is left out of the JSON until
 * it is set.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class Header extends AbstractModel implements Serializable {
    @SerializedName("correlationToken")
    private String mCorrelationToken;

    @SerializedName("instance")
    private String mInstanceId;

    /**
     * Each new Header gets a random UUID string, so two headers differ unless setMessageId
     * overrides this; Gson deserialization replaces it when the JSON has the key and keeps the
     * random one when it does not.
     */
    @SerializedName("messageId")
    private String mMessageId = UUID.randomUUID().toString();

    @SerializedName("name")
    private String mName;

    @SerializedName("namespace")
    private String mNamespace;

    @SerializedName("payloadVersion")
    private String mPayloadVersion;

    public Header () {

    }

    public String getCorrelationToken() {
        return mCorrelationToken;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getName() {
        return mName;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getPayloadVersion() {
        return mPayloadVersion;
    }

    public void setCorrelationToken(String correlationToken) {
        mCorrelationToken = correlationToken;
    }

    public void setInstanceId(String instanceId) {
        mInstanceId = instanceId;
    }

    /**
     * Replaces the generated id; passing null drops messageId from the JSON.
     */
    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNamespace(String namespace) {
        mNamespace = namespace;
    }

    public void setPayloadVersion(String version) {
        mPayloadVersion = version;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
