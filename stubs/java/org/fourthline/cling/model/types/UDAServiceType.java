/*
 * Replacement (written from its callers) of Cling's UDAServiceType: a service type of the UPnP
 * forum's namespace, schemas-upnp-org.
 */
package org.fourthline.cling.model.types;

public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        this(type, 1);
    }

    public UDAServiceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
