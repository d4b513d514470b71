/*
 * Receives a Timer bean; ApiClient.sendTimer takes this listener type.
 */
package com.ixlalor.tv.call.api;

import com.ixlalor.tv.call.api.bean.Timer;

public interface TimerListener extends EventListener {
    void onTimer(Timer timer);
}
