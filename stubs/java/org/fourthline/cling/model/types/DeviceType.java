/*
 * Replacement (written from its callers) of Cling's DeviceType: "urn:<namespace>:device:<type>:<version>".
 */
package org.fourthline.cling.model.types;

public class DeviceType {
    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public static DeviceType valueOf(String text) throws IllegalArgumentException {
        String[] parts = text.trim().split(":");
        if (parts.length != 5 || !"urn".equals(parts[0]) || !"device".equals(parts[2])) {
            throw new IllegalArgumentException("not a device type: " + text);
        }
        return new DeviceType(parts[1], parts[3], Integer.parseInt(parts[4]));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":device:" + type + ":" + version;
    }
}
