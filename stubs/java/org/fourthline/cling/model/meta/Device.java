/*
 * Replacement (written from its callers) of Cling's Device: type, details and services of a
 * device; devices are equal when their identities (UDNs) are.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;

import java.util.ArrayList;
import java.util.List;

public abstract class Device {
    private final DeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final List<Service> services;

    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, List<Service> services) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.services = new ArrayList<>(services);
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public List<Service> getServices() {
        return services;
    }

    /**
     * The first service of this type at its version or later, or null.
     */
    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) {
                return service;
            }
        }
        return null;
    }

    /**
     * True when every service can be called (its description gave a control URL).
     */
    public boolean isFullyHydrated() {
        for (Service service : services) {
            if (service.getControlURL() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.equals(((Device) o).identity);
    }

    @Override
    public int hashCode() {
        return identity.hashCode();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity + " " + type + " " + services;
    }
}
