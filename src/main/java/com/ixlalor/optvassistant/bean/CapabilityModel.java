/*
 * Holds one capability entry of an endpoint and turns it into JSON with Gson, using the
 * @SerializedName keys as the JSON field names. Fields left null are dropped from the output,
 * since a default Gson instance skips nulls. Several fields (instance, capabilityResources, modes,
 * keys, supportedOperations) have no accessors here, so they take values only through Gson
 * deserialization or other reflection.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CapabilityModel extends AbstractModel implements Serializable {

    /**
     * Nested configuration block whose public fields are read and written directly; supportedModes
     * is an Object, so Gson accepts any JSON shape there and reads it as maps, lists, numbers or
     * strings.
     */
    public static class Configuration {
        @SerializedName("MACAddresses")
        public List<String> mMACdresses = null;
        @SerializedName("ordered")
        public boolean mOrdered = false;
        @SerializedName("supportedModes")
        public Object mSupportedModes = null;
    }

    @SerializedName("type")
    private String mType = null;

    @SerializedName("interface")
    private String mInterface = null;

    @SerializedName("version")
    private String mVersion = null;

    /**
     * Typed as Object so any JSON value fits; when Gson fills it from JSON it becomes a map, list,
     * string, number or boolean.
     */
    @SerializedName("properties")
    private Object mProperties = null;

    /**
     * Each element maps the keys of one JSON object to string values.
     */
    @SerializedName("inputs")
    private List<Map<String, String>> mInputs = null;

    @SerializedName("capabilityResources")
    private Object mcapabilityResources = null;

    @SerializedName("configuration")
    private Configuration mConfiguration = null;

    @SerializedName("instance")
    private String mInstanceId = null;

    @SerializedName("modes")
    private Object mModes = null;

    @SerializedName("keys")
    private Object mKeys = null;

    @SerializedName("supportedOperations")
    private Object mSupportedOperations = null;

    public CapabilityModel() {
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    public List<Map<String, String>> getInputs() {
        return mInputs;
    }

    public String getInterface() {
        return mInterface;
    }

    public Object getProperties() {
        return mProperties;
    }

    public String getType() {
        return mType;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }

    public void setInputs(List<Map<String, String>> inputs) {
        mInputs = inputs;
    }

    public void setInterface(String inter) {
        mInterface = inter;
    }

    public void setProperties(Object properties) {
        mProperties = properties;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
