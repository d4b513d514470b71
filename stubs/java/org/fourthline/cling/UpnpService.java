/*
 * Replacement (written from its callers) of Cling's UpnpService: the parts of a running UPnP
 * control point.
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.RouterImpl;

public interface UpnpService {

    UpnpServiceConfiguration getConfiguration();

    ControlPoint getControlPoint();

    Registry getRegistry();

    RouterImpl getRouter();

    void shutdown();
}
