/*
 * Describes one device endpoint, with its id, scope, display name, category, versions, model, MAC
 * addresses and lists of capabilities and properties, and serializes it with Gson under the
 * @SerializedName keys. The nested lists become JSON arrays and null fields are left out.
 * EventModel1 carries an instance of this class as its endpoint.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EndpointModel  extends AbstractModel{
    /**
     * The id is kept in mSn and reached through getSN and setSN, but is written to JSON under the
     * key endpointId.
     */
    @SerializedName("endpointId")
    private String mSn = null;
    @SerializedName("scope")
    private Scope mScope = null;
    @SerializedName("friendlyName")
    private String mFriendlyName = null;
    @SerializedName("category")
    private String mCategory = null;
    /**
     * The keys for firmware and software version are all lowercase in JSON, unlike the camelCase
     * keys around them.
     */
    @SerializedName("firmwareversion")
    private String mFirmwareversion = null;
    @SerializedName("model")
    private String mModel = null;
    @SerializedName("softwareversion")
    private String mSoftwareversion = null;
    @SerializedName("capabilities")
    private List<CapabilityModel> mCapabilites = null;
    /**
     * The JSON key here is macAddresses, which differs from the MACAddresses key used inside
     * CapabilityModel.Configuration.
     */
    @SerializedName("macAddresses")
    private List<String> mMACAdresses = null;
    @SerializedName("properties")
    private List<PropertyModel> mProperties = null;

    public EndpointModel () {

    }

    public List<CapabilityModel> getCapabilites() {
        return mCapabilites;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getFirmwareversion() {
        return mFirmwareversion;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public List<String> getMACAdresses() {
        return mMACAdresses;
    }

    public String getModel() {
        return mModel;
    }

    public String getSN() {
        return mSn;
    }

    public Scope  getScope() {
        return  mScope;
    }

    public String getSoftwareversion() {
        return mSoftwareversion;
    }

    public List<PropertyModel> getmProperties(){
       return  mProperties;
    }

    public void setCapabilites(List<CapabilityModel> capabilites) {
        mCapabilites = capabilites;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setFirmwareversion(String fwv) {
        mFirmwareversion = fwv;
    }

    public void setFriendlyName(String name) {
        mFriendlyName = name;
    }

    public void setMACAdresses(List<String> adresses) {
        mMACAdresses = adresses;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public void setSN(String sn) {
        mSn = sn;
    }

    public void setScope(Scope scope) {
        mScope = scope;
    }

    public void setSoftwareversion(String swv) {
        mSoftwareversion = swv;
    }

    public void setmProperties(List<PropertyModel> mProperties){
        this.mProperties = mProperties;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
