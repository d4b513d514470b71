/*
 * Replacement (written from its callers) of seamless' MimeType, the library that comes with Cling:
 * a "type/subtype" media type, parameters dropped.
 */
package org.seamless.util;

public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    /**
     * Reads "type/subtype[; parameters]"; anything else is refused.
     */
    public static MimeType valueOf(String text) throws IllegalArgumentException {
        String[] parts = text == null ? new String[0] : text.split(";")[0].trim().split("/");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            throw new IllegalArgumentException("not a mime type: " + text);
        }
        return new MimeType(parts[0], parts[1]);
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
