/*
 * Parallel arrays for IoT server settings: signup action, fulfillment action, version and MQTT
 * server. Each array holds seven entries, and within each array every entry is identical. Indexing
 * all four with the same value from 0 to 6 gives one consistent set. Any index in that range
 * returns the same values, and an index of 7 or more throws ArrayIndexOutOfBoundsException.
 */
package com.ixlalor.optvassistant.common;

public final class IotServerConfig {

    public static final String signupActions[] = {"iot.mqttaccount.signup", "iot.mqttaccount.signup",
            "iot.mqttaccount.signup", "iot.mqttaccount.signup",
            "iot.mqttaccount.signup", "iot.mqttaccount.signup", "iot.mqttaccount.signup"};

    public static final String fulfillmentActions[] = {"smarthome.alexa.fulfillment", "smarthome.alexa.fulfillment",
            "smarthome.alexa.fulfillment", "smarthome.alexa.fulfillment",
            "smarthome.alexa.fulfillment", "smarthome.alexa.fulfillment", "smarthome.alexa.fulfillment"};

    public static final String versions[] = {"1.0", "1.0", "1.0", "1.0", "1.0", "1.0", "1.0"};
    /**
     * Each element calls ServiceConstants.server with "mqtt" separately, so all seven entries are
     * resolved from the same key.
     */
    public static final String mqttServers[] = {
    ServiceConstants.server("mqtt"), ServiceConstants.server("mqtt"), ServiceConstants.server("mqtt"),
    ServiceConstants.server("mqtt"), ServiceConstants.server("mqtt"), ServiceConstants.server("mqtt"),
    ServiceConstants.server("mqtt")};
}
