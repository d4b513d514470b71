/*
 * Replacement (written from its callers) of Cling's LocalDevice: a device this process would
 * serve itself. The replacement serves none; the type exists for the registry's callbacks.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;

import java.util.List;

public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, List<Service> services) {
        super(identity, type, details, services);
    }
}
