package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;

/**
 * The discovery directive sent over MQTT, loaded from its bundled template; same shape as the
 * other directives.
 */
public class MqttDiscovery extends AbstractModel {
    private MqttGeneralDirective.Directive directive;

    public MqttGeneralDirective.Directive getDirective() {
        return directive;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }
}
