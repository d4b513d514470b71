package com.ixlalor.accountsdk.config;

import android.content.Context;

import com.ixlalor.accountsdk.utils.OnePlusServerConfigUtils;

/**
 * Configuration of the account SDK: the gateway (serverUrl, ending in "/"), the account web pages
 * (webUrl, ending in "/"), the client credentials and the key that signs gateway requests.
 */
public class OPAuthEnvConfig {
    public final Context context;

    private OPAuthEnvConfig(Context context) {
        this.context = context;
    }

    public static class Builder {
        private String serverUrl;
        private String clientId;
        private String clientSecret;
        private String privateKey;
        private String webUrl;
        private boolean debug;
        private Context context;

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder privateKey(String privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public Builder webUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Makes the values the SDK's configuration.
         */
        public OPAuthEnvConfig build() {
            Context appContext = context == null ? null : context.getApplicationContext();
            OnePlusServerConfigUtils.set(serverUrl, webUrl, clientId, clientSecret, privateKey, debug, appContext);
            return new OPAuthEnvConfig(appContext);
        }
    }
}
