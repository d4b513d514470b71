package com.ixlalor.accountsdk.auth;

import android.content.Context;

import com.ixlalor.accountsdk.base.model.proguard.NoProguard;

/**
 * Parameters of an authorization request: the caller's context, its app id and whether only the
 * overseas account is accepted.
 */
public class OPAuthInfo implements NoProguard {
    private final Context context;
    private final String appId;
    private final boolean onlyOverSea;

    private OPAuthInfo(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.onlyOverSea = builder.onlyOverSea;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isOnlyOverSea() {
        return onlyOverSea;
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private boolean onlyOverSea;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder onlyOverSea(boolean onlyOverSea) {
            this.onlyOverSea = onlyOverSea;
            return this;
        }

        public OPAuthInfo build() {
            return new OPAuthInfo(this);
        }
    }
}
