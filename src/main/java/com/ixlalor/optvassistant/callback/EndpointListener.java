/*
 * Callbacks for MQTT endpoint discovery: progress display, connection changes, incoming topic
 * messages, discovered endpoints, and the case where none were found.
 */
package com.ixlalor.optvassistant.callback;

import com.ixlalor.optvassistant.bean.EndpointModel;

import java.util.List;

public interface EndpointListener {

    void showProgress();

    void onMqttConnectChange(boolean connected);

    void onMqttMessage(String topic, String message);

    void hideProgress();

    void showNoDeviceFound();

    void onMqttDiscovery(List<EndpointModel> endpoints);
}
