package com.ixlalor.optvassistant.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The change a report carries: the properties whose values changed.
 */
public class ChangeModel {

    @SerializedName("properties")
    private List<PropertyModel> mProperties = null;

    public List<PropertyModel> getProperties() {
        return mProperties;
    }
}
