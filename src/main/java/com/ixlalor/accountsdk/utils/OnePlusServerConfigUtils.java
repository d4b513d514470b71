package com.ixlalor.accountsdk.utils;

import android.content.Context;

/**
 * The configuration given to OPAuth.initConfig (through OPAuthEnvConfig).
 */
public class OnePlusServerConfigUtils {
    static String serverUrl;
    static String webUrl;
    static String clientId;
    static String clientSecret;
    static String signPrivateKey;
    static boolean debug;
    static Context context;

    public static void set(String serverUrl, String webUrl, String clientId, String clientSecret,
            String privateKey, boolean debug, Context context) {
        OnePlusServerConfigUtils.serverUrl = serverUrl;
        OnePlusServerConfigUtils.webUrl = webUrl;
        OnePlusServerConfigUtils.clientId = clientId;
        OnePlusServerConfigUtils.clientSecret = clientSecret;
        OnePlusServerConfigUtils.signPrivateKey = privateKey;
        OnePlusServerConfigUtils.debug = debug;
        OnePlusServerConfigUtils.context = context;
        OPAuthConstants.ALITA_API_URL = serverUrl + "api/router";
        OPAuthConstants.GET_ACCESS_TOKEN_URL = serverUrl + "oauth/token";
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getWebUrl() {
        return webUrl;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    public static String getSignPrivateKey() {
        return signPrivateKey;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Context getContext() {
        return context;
    }
}
