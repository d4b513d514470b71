package com.ixlalor.optvassistant.bean;

import com.google.gson.Gson;

/**
 * A directive sent over MQTT, loaded from a bundled template: header, target endpoint and payload.
 * The caller fills in message ids, the token and the endpoint before sending toJson().
 */
public class MqttGeneralDirective extends AbstractModel {
    private Directive directive;

    public Directive getDirective() {
        return directive;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    public static class Directive {
        private Header header;
        private Endpoint endpoint;
        private Payload payload;

        public Header getHeader() {
            return header;
        }

        public Endpoint getEndpoint() {
            return endpoint;
        }

        public Payload getPayload() {
            return payload;
        }
    }
}
