package com.ixlalor.optvassistant.callback2;

import com.ixlalor.optvassistant.bean.EndpointModel;

import java.util.List;

/**
 * Endpoint screen callbacks: lifecycle events, toggle state, results and the loaded endpoint list.
 */
public interface EndpointListener {

    void onStart();

    void onToggle(boolean isSwitchChecked);

    void onResult(String string, String text);

    void onRefresh();

    void onFinish();

    void onEndpointsLoaded(List<EndpointModel> endpoints);
}
