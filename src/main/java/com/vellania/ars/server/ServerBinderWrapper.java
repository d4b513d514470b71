/*
 * Holds a reference to the service binder as a ServerHandle.
 */
package com.vellania.ars.server;

public final class ServerBinderWrapper implements ServerHandle {
    public final ARSServer.ServerBinder binder;

    public ServerBinderWrapper(ARSServer.ServerBinder binder) {
        this.binder = binder;
    }
}
