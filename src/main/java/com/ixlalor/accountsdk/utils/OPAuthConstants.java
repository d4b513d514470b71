package com.ixlalor.accountsdk.utils;

/**
 * Gateway addresses of the account service, set from the server URL given to OPAuth.initConfig.
 */
public class OPAuthConstants {
    public static String ALITA_API_URL;
    public static String GET_ACCESS_TOKEN_URL;
}
