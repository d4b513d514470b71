/*
 * Forwards a ProviderEvent to the SessionContext that this handler is bound to through its
 * BaseEventHandler base.
 */
package com.heytap.accessory.fastpaircore.provider.state;

import com.heytap.accessory.fastpaircore.event.BaseEventHandler;
import com.heytap.accessory.fastpaircore.log.Logger2;

/**
 * Provider 事件的处理器
 */
public abstract class ProviderEventHandler extends BaseEventHandler<SessionContext, ProviderEvent> {
    private static final String TAG = "ProviderEventHandler";

    /**
     * 将事件转交给关联的会话
     *
     * @param event 事件
     */
    public void notifyEvent(ProviderEvent event) {
        SessionContext clientDevice = getDevice();
        // With no bound session the event is dropped after a warning; nothing is queued or
        // retried.
        if (clientDevice == null) {
            Logger2.warn(TAG, "notifyEvent Failed. ClientDevice is null");
            return;
        }
        clientDevice.handleEvent(event);
    }
}
