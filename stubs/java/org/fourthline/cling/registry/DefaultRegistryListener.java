/*
 * Replacement (written from its callers) of Cling's DefaultRegistryListener: the registry's
 * callbacks, each doing nothing until overridden. They run on the registry listener executor.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener {

    /** The device is described; its services are about to be checked. */
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    /** The described device cannot be used. */
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
    }

    /** The device announced itself again (or was described again). */
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
    }

    /** Said byebye, expired, or cleared from the registry. */
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
    }

    public void localDeviceRemoved(Registry registry, LocalDevice device) {
    }
}
