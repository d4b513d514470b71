/*
 * Replacement (written from its callers) of Cling's DeviceIdentity: a device's UDN ("uuid:...")
 * and how long its announcement holds. Devices are the same when their UDNs are.
 */
package org.fourthline.cling.model.meta;

public class DeviceIdentity {
    private final String udn;
    private final int maxAgeSeconds;

    public DeviceIdentity(String udn, int maxAgeSeconds) {
        this.udn = udn;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public String getUdn() {
        return udn;
    }

    public int getMaxAgeSeconds() {
        return maxAgeSeconds;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceIdentity && udn.equals(((DeviceIdentity) o).udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }

    @Override
    public String toString() {
        return udn;
    }
}
