/*
 * Replacement (written from its callers) of Cling's UpnpServiceImpl: builds the registry, the
 * protocol factory, the router (enabled at once) and the control point from a configuration.
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.RouterException;
import org.fourthline.cling.transport.RouterImpl;

import java.util.logging.Logger;

public class UpnpServiceImpl implements UpnpService {
    private static final Logger log = Logger.getLogger(UpnpServiceImpl.class.getName());

    protected final UpnpServiceConfiguration configuration;
    protected final Registry registry;
    protected final ProtocolFactory protocolFactory;
    protected final RouterImpl router;
    protected final ControlPoint controlPoint;

    public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
        this.configuration = configuration;
        registry = new Registry(this);
        protocolFactory = new ProtocolFactory(this);
        router = createRouter(protocolFactory, registry);
        controlPoint = new ControlPoint(this);
    }

    protected RouterImpl createRouter(ProtocolFactory protocolFactory, Registry registry) {
        return new RouterImpl(configuration, protocolFactory);
    }

    @Override
    public UpnpServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public RouterImpl getRouter() {
        return router;
    }

    @Override
    public void shutdown() {
        try {
            router.shutdown();
        } catch (RouterException e) {
            log.warning("router shutdown failed: " + e);
        }
        registry.shutdown();
        configuration.shutdown();
    }
}
