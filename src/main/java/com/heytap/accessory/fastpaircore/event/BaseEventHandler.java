package com.heytap.accessory.fastpaircore.event;

/**
 * Receives the events of the one device (or session) it is bound to and hands each to onSend.
 */
public abstract class BaseEventHandler<D, E> {
    private D device;

    public void bindDevice(D device) {
        this.device = device;
    }

    public D getDevice() {
        return device;
    }

    public void notifyEvent(E event) {
        onSend(event);
    }

    public abstract void onSend(Object event);
}
