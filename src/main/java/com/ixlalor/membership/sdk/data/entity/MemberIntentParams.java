/*
 * Carries the token, ad id, theme mode, target URL and extra string parameters used to open a
 * member page, assembled through a fluent Builder. build copies each builder field into a new
 * instance, whose public fields can still be changed afterwards.
 */
package com.ixlalor.membership.sdk.data.entity;

import java.util.HashMap;

public class MemberIntentParams {
    public String token;
    public String adid;
    public int themeMode;
    public String url;
    public HashMap<String, String> params;

    /**
     * Copies the map reference, not its entries, so the built object and the builder share one
     * params map.
     */
    private MemberIntentParams(Builder builder) {
        token = builder.token;
        adid = builder.adid;
        themeMode = builder.themeMode;
        url = builder.url;
        params = builder.params;
    }

    public static final class Builder {
        /**
         * Fields left unset stay at Java defaults: themeMode is 0, and the strings and params are
         * null.
         */
        private int themeMode;
        private String token;
        private String adid;
        private String url;
        private HashMap<String, String> params;

        public final int getThemeMode() {
            return themeMode;
        }

        public final String getToken() {
            return token;
        }

        public final String getAdid() {
            return adid;
        }

        public final String getUrl() {
            return url;
        }

        public final HashMap<String, String> getParams() {
            return params;
        }

        public final Builder setThemeMode(int themeMode) {
            this.themeMode = themeMode;
            return this;
        }

        public final Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public final Builder setAdid(String adid) {
            this.adid = adid;
            return this;
        }

        public final Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final Builder setParams(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        public final MemberIntentParams build() {
            return new MemberIntentParams(this);
        }
    }
}
