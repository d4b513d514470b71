/*
 * Replacement (written from its callers) of Cling's Service: a service of a described device, with
 * the absolute URL its actions are posted to.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

import java.net.URL;

public class Service {
    private final ServiceType serviceType;
    private final String serviceId;
    private final URL controlURL;

    public Service(ServiceType serviceType, String serviceId, URL controlURL) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.controlURL = controlURL;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public URL getControlURL() {
        return controlURL;
    }

    @Override
    public String toString() {
        return serviceId + " " + controlURL;
    }
}
