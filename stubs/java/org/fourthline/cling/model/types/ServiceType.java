/*
 * Replacement (written from its callers) of Cling's ServiceType: "urn:<namespace>:service:<type>:<version>".
 */
package org.fourthline.cling.model.types;

public class ServiceType {
    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public static ServiceType valueOf(String text) throws IllegalArgumentException {
        String[] parts = text.trim().split(":");
        if (parts.length != 5 || !"urn".equals(parts[0]) || !"service".equals(parts[2])) {
            throw new IllegalArgumentException("not a service type: " + text);
        }
        return new ServiceType(parts[1], parts[3], Integer.parseInt(parts[4]));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    /**
     * Same namespace and type, at the other's version or later.
     */
    public boolean implementsVersion(ServiceType other) {
        return namespace.equals(other.namespace) && type.equals(other.type) && version >= other.version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceType && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
