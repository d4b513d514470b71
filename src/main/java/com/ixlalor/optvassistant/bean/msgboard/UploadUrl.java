package com.ixlalor.optvassistant.bean.msgboard;

/**
 * A pre-signed address to PUT a message-board file to; without its query string it is the
 * address the file is then read from.
 */
public class UploadUrl {
    private String url;

    public String getUrl() {
        return url;
    }
}
