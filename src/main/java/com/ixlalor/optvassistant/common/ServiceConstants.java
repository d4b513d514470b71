package com.ixlalor.optvassistant.common;

import com.ixlalor.tv.AppContextHolder;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's client ids, keys and server addresses, one entry per environment level
 * (OPTVAssistApp.envLevel; AccountUrls.urls bounds the levels to two). In this project every level
 * names the stand-ins on this machine: the addresses come from the one settings file,
 * assets/servers.properties. The encrypted payloads are AES-GCM encryptions of stand-in values
 * under the stand-ins' own key ("standin-key-0001", IV "standin-iv-0"), not the code's key, so the
 * app's decryption of them fails and it goes on without a private key: the stand-ins check no
 * signature.
 */
public final class ServiceConstants {
    public static final String[] tvClientIds = {"standin-client", "standin-client"};
    public static final String[] secretKeysA = {"standin-client-secret", "standin-client-secret"};
    public static final String[] secretKeysB = {"standin-app-secret", "standin-app-secret"};
    public static final String[] appConnectNames = {"standin-app", "standin-app"};
    public static final String[] encodedPayloadsA = {
            "gsH/UfxuoVCigkBC39FuCIOEyIXvyUVOOZf1utw8WAFtJbQ=", "gsH/UfxuoVCigkBC39FuCIOEyIXvyUVOOZf1utw8WAFtJbQ="};
    public static final String[] encodedPayloadsB = {
            "gsH/UfxuoVCzgFkZ18GqLYo6fr3k0vViZZb8FCQS", "gsH/UfxuoVCzgFkZ18GqLYo6fr3k0vViZZb8FCQS"};
    public static final String[] accountUrls = {server("account.web"), server("account.web")};
    public static final String[] gatewayUrls = {server("gateway"), server("gateway")};
    public static final String[] gatewayUrlsIndia = {server("gateway"), server("gateway")};

    /** The decrypted private key, set by OPTVAssistApp; null when decryption failed. */
    public static String selectedUrl;
    /** The decrypted app id, set by OPTVAssistApp; null when decryption failed. */
    public static String selectedAppId;

    private static Properties servers;

    /**
     * The address that assets/servers.properties gives for a server.
     */
    public static synchronized String server(String key) {
        if (servers == null) {
            servers = new Properties();
            try (InputStream in = AppContextHolder.getAppContext().getAssets().open("servers.properties")) {
                servers.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("assets/servers.properties cannot be read", e);
            }
        }
        return servers.getProperty(key);
    }
}
