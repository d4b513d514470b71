/*
 * Replacement (written from its callers) of Cling's RemoteDevice: a device found on the network
 * and described from its description URL.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;

import java.util.List;

public class RemoteDevice extends Device {

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details, List<Service> services) {
        super(identity, type, details, services);
    }
}
