/*
 * Replacement (written from its callers) of Cling's AndroidUpnpServiceConfiguration: the default
 * settings; daemon threads for all executors.
 */
package org.fourthline.cling.android;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.transport.impl.NetworkAddressFactoryImpl;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AndroidUpnpServiceConfiguration implements UpnpServiceConfiguration {
    private static final ThreadFactory DAEMON = runnable -> {
        Thread thread = new Thread(runnable, "cling");
        thread.setDaemon(true);
        return thread;
    };
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(DAEMON);
    private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor(DAEMON);

    @Override
    public NetworkAddressFactory createNetworkAddressFactory() {
        return createNetworkAddressFactory(0);
    }

    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort) {
        return new NetworkAddressFactoryImpl(streamListenPort);
    }

    @Override
    public ServiceType[] getExclusiveServiceTypes() {
        return new ServiceType[0];
    }

    @Override
    public int getRegistryMaintenanceIntervalMillis() {
        return 3000;
    }

    @Override
    public ExecutorService getAsyncProtocolExecutor() {
        return asyncExecutor;
    }

    @Override
    public ExecutorService getRegistryListenerExecutor() {
        return listenerExecutor;
    }

    @Override
    public void shutdown() {
        asyncExecutor.shutdownNow();
        listenerExecutor.shutdownNow();
    }
}
