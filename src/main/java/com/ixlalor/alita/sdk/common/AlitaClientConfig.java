package com.ixlalor.alita.sdk.common;

/**
 * Timeouts of AlitaHttpClient, in seconds.
 */
public class AlitaClientConfig {
    private int connectTimeout = 20;
    private int readTimeout = 20;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
