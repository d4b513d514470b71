/*
 * Mutable holder for one payload: a kids-mode flag, message text, a Scope, a single watch time,
 * lists of endpoints and properties, and one change entry. It has no logic. Fields that are never
 * set stay false, 0 or null, so the lists and nested objects need null checks before they are
 * read.
 */
package com.ixlalor.optvassistant.bean;

import java.util.List;

public class Payload {

    private boolean kidsMode;
    private String message;
    private Scope scope;
    private int singleWatchTime;
    private List<EndpointModel> endpoints;

    /**
     * Each PropertyModel carries its own namespace, name, value and sample time.
     */
    private List<PropertyModel> properties;
    private ChangeModel change;

    public  ChangeModel getChange() {
        return change;
    }

    public  void setChange(ChangeModel change) {
        this.change = change;
    }

    public List<EndpointModel> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(List<EndpointModel> endpoints) {
        this.endpoints = endpoints;
    }

    public boolean isKidsMode() {
        return kidsMode;
    }

    public void setKidsMode(boolean kidsMode) {
        this.kidsMode = kidsMode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public int getSingleWatchTime() {
        return singleWatchTime;
    }

    public void setSingleWatchTime(int singleWatchTime) {
        this.singleWatchTime = singleWatchTime;
    }

    public void setProperties(List<PropertyModel> properties) {
        this.properties = properties;
    }
    public List<PropertyModel> getProperties() {
        return properties;
    }
}
