/*
 * Describes one property as namespace, name, value and sample time, mapped to those JSON keys by
 * the SerializedName annotations and written out with Gson.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PropertyModel extends AbstractModel{

    @SerializedName("namespace")
    private String mNamespace = null;
    @SerializedName("name")
    private String mName = null;
    /**
     * Typed as Object, so Gson writes the stored value according to its runtime type, and a JSON
     * number read back into this field arrives as a Double.
     */
    @SerializedName("value")
    private Object mValue = null;
    @SerializedName("timeOfSample")
    private String mTimeOfSample = null;

    public String getName(){
        return mName;
    }
    public String getNamespace(){
        return mNamespace;
    }
    public String getTimeOfSample(){
        return mTimeOfSample;
    }
    public Object getValue(){
        return mValue;
    }
    public void setName(String name){
        mName = name;
    }
    public void setNamespace(String namespace){
        mNamespace = namespace;
    }
    public void setTimeOfSample(String timeOfSample){
        mTimeOfSample = timeOfSample;
    }
    public void setValue(Object value){
        mValue = value;
    }

    /**
     * A default Gson leaves null fields out of the output.
     */
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
