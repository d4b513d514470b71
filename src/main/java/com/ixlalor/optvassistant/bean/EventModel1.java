/*
 * Groups a message header, a free-form context object, an endpoint and a payload into one event
 * and serializes them together with Gson. ChangeReportModel, DiscoveryEventModel and
 * MqttDeneralEventModel each hold one of these as their event.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventModel1 extends AbstractModel implements Serializable {
    @SerializedName("header")
    private Header mHeader = null;
    /**
     * Kept as a raw Gson JsonObject so that any context content passes through unchanged; Gson
     * writes a JsonObject as its own JSON tree.
     */
    @SerializedName("context")
    private JsonObject mContext = null;
    @SerializedName("endpoint")
    private EndpointModel mEndpoint = null;
    @SerializedName("payload")
    private Payload mPayload = null;
    public EventModel1() {

    }

    public JsonObject getContext() {
        return mContext;
    }

    public EndpointModel getEndpoint() {
        return mEndpoint;
    }

    public Header getHeader() {
        return mHeader;
    }

    public Payload getPayload() {
        return mPayload;
    }

    public void setContext(JsonObject jsonObject) {
        mContext = jsonObject;
    }

    public void setEndpoint(EndpointModel endpoint) {
        mEndpoint = endpoint;
    }

    public void setHeader(Header header) {
        mHeader = header;
    }

    public void setPayload(Payload payload) {
        mPayload = payload;
    }

    @Override
    public String toJson(){
        return new Gson().toJson(this);
    }
}
