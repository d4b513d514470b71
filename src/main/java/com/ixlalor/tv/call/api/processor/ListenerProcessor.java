/*
 * Base for processors that notify one listener, looked up by its class in the map from
 * getListenersByType. Each accepts call runs bind and then returns false. Subclasses call
 * super.accepts first and then return their own load-type test.
 */
package com.ixlalor.tv.call.api.processor;

import com.ixlalor.tv.call.api.EventListener;
import com.ixlalor.tv.call.api.TvCallApi;
import com.ixlalor.tv.call.api.bean.DataHeader;

import java.util.Map;

public abstract class ListenerProcessor<T extends EventListener> implements PacketProcessor {
    protected Map<Class, EventListener> listeners;
    protected T listener;

    public ListenerProcessor() {
        // The map is fetched once, at construction, and kept for the processor's lifetime.
        listeners = TvCallApi.getInstance().getListenersByType();
    }

    @Override
    public boolean accepts(DataHeader header) {
        bind();
        return false;
    }

    abstract void bind();

    /**
     * Returns the entry stored under exactly clazz, cast to the caller's type, or null when the
     * map has no such key.
     */
    protected <T> T findListener(Class clazz) {
        if (listeners.containsKey(clazz)) {
            EventListener listener = listeners.get(clazz);
            listeners.remove(listener);
            return (T) listener;
        }
        return null;
    }
}
