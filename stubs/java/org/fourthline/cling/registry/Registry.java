/*
 * Replacement (written from its callers) of Cling's Registry: the remote devices known now, each
 * until its announcement's max-age runs out (checked every registry maintenance interval), and the
 * listeners told of every change, in order.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class Registry {
    private final UpnpService upnpService;
    private final Map<String, RemoteDevice> devices = new LinkedHashMap<>();
    private final Map<String, Long> expiries = new LinkedHashMap<>();
    private final Collection<DefaultRegistryListener> listeners = new CopyOnWriteArraySet<>();
    private volatile boolean running = true;

    public Registry(UpnpService upnpService) {
        this.upnpService = upnpService;
        int interval = upnpService.getConfiguration().getRegistryMaintenanceIntervalMillis();
        upnpService.getConfiguration().getAsyncProtocolExecutor().execute(() -> {
            while (running) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
                removeExpired();
            }
        });
    }

    public void addListener(DefaultRegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DefaultRegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized void addDevice(RemoteDevice device) {
        String udn = device.getIdentity().getUdn();
        boolean known = devices.put(udn, device) != null;
        expiries.put(udn, expiry(device.getIdentity().getMaxAgeSeconds()));
        notifyListeners(l -> {
            if (known) {
                l.remoteDeviceUpdated(this, device);
            } else {
                l.remoteDeviceAdded(this, device);
            }
        });
    }

    /**
     * Renews a known device for maxAgeSeconds; false when the device is not known.
     */
    public synchronized boolean update(String udn, int maxAgeSeconds) {
        RemoteDevice device = devices.get(udn);
        if (device == null) {
            return false;
        }
        expiries.put(udn, expiry(maxAgeSeconds));
        notifyListeners(l -> l.remoteDeviceUpdated(this, device));
        return true;
    }

    public synchronized void removeDevice(String udn) {
        RemoteDevice device = devices.remove(udn);
        expiries.remove(udn);
        if (device != null) {
            notifyListeners(l -> l.remoteDeviceRemoved(this, device));
        }
    }

    public synchronized void removeAllRemoteDevices() {
        for (String udn : new ArrayList<>(devices.keySet())) {
            removeDevice(udn);
        }
    }

    public void notifyDiscoveryStart(RemoteDevice device) {
        notifyListeners(l -> l.remoteDeviceDiscoveryStarted(this, device));
    }

    public void notifyDiscoveryFailure(RemoteDevice device, Exception ex) {
        notifyListeners(l -> l.remoteDeviceDiscoveryFailed(this, device, ex));
    }

    public void shutdown() {
        running = false;
    }

    private synchronized void removeExpired() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : new ArrayList<>(expiries.entrySet())) {
            if (entry.getValue() < now) {
                removeDevice(entry.getKey());
            }
        }
    }

    private static long expiry(int maxAgeSeconds) {
        return System.currentTimeMillis() + maxAgeSeconds * 1000L;
    }

    private void notifyListeners(Consumer<DefaultRegistryListener> call) {
        for (DefaultRegistryListener listener : listeners) {
            upnpService.getConfiguration().getRegistryListenerExecutor().execute(() -> call.accept(listener));
        }
    }
}
