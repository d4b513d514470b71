/*
 * Replacement (written from its callers) of Cling's Res: a DIDL-Lite resource, the value (a URI or
 * id) with its protocol info "http-get:*:<mime type>:*", size, duration and resolution.
 */
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class Res {
    private final String protocolInfo;
    private final Long size;
    private final String value;
    private String duration;
    private String resolution;

    public Res(MimeType httpGetMimeType, Long size, String value) {
        this.protocolInfo = "http-get:*:" + httpGetMimeType + ":*";
        this.size = size;
        this.value = value;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
