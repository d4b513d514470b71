/*
 * Wraps one EventModel1 and serializes it with Gson; the JSON key event comes from the bare field
 * name.
 */
package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;

public class MqttDeneralEventModel extends AbstractModel {
    private EventModel1 event;

    public EventModel1 getEvent() {
        return event;
    }

    public void setEvent(final EventModel1 event) {
        this.event = event;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
