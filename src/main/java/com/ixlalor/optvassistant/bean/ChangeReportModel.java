package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangeReportModel extends AbstractModel implements Serializable {
    @SerializedName("event")
    private EventModel1 mEvent;

    public EventModel1 getEvent() {
        return mEvent;
    }

    public void setEvent(EventModel1 event) {
        mEvent = event;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Wraps the event JSON as a quoted string with its inner backslashes and quotes escaped. For example, {"a":1}
     * becomes {"event":"{\"a\":1}"}. A null event throws.
     */
    public String toGatewayJson() {
        return "{\"event\":\"" + mEvent.toJson().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
