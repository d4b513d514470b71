/*
 * Replacement (written from its callers) of Cling's UpnpServiceConfiguration: the settings of a
 * UPnP service (which network addresses, which services, how often the registry is maintained)
 * and the executors its parts run on.
 */
package org.fourthline.cling;

import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;

import java.util.concurrent.ExecutorService;

public interface UpnpServiceConfiguration {

    NetworkAddressFactory createNetworkAddressFactory();

    /**
     * Only services of these types are kept from a device's description; none means all.
     */
    ServiceType[] getExclusiveServiceTypes();

    /**
     * How often the registry drops devices whose announcements have expired.
     */
    int getRegistryMaintenanceIntervalMillis();

    /**
     * Runs the receivers, description retrieval, maintenance and actions.
     */
    ExecutorService getAsyncProtocolExecutor();

    /**
     * Runs the registry listeners' callbacks, one after another.
     */
    ExecutorService getRegistryListenerExecutor();

    void shutdown();
}
