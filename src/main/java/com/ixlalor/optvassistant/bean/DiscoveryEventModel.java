package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DiscoveryEventModel  extends AbstractModel{
    @SerializedName("event")
    private EventModel1 mEvent = null;

    public DiscoveryEventModel() {

    }

    public EventModel1 getEvent () {
        return mEvent;
    }

    public void setEvent (EventModel1 event) {
        mEvent = event;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Quotes the event JSON and escapes its backslashes and quotes. For example, {"a":1} gives
     * {"event":"{\"a\":1}"}. A null event throws NullPointerException.
     */
    public String toGatewayJson(){
        return "{\"event\":" +"\"" +mEvent.toJson().replace("\\","\\\\").replace("\"","\\\"") +"\"" +"}";
    }
}
