package com.ixlalor.tv.call.api.transport;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS towards the TV: which scheme the HTTP calls use, the addresses the HTTPS hostname check
 * accepts, and a socket factory that trusts the certificates of the BKS trust store in the assets
 * (no client certificate).
 */
public class SslContextHolder {

    /**
     * HTTPS instead of HTTP for the calls to the connected TV (TVs from versionCode 548 on).
     */
    public static boolean enabled = false;
    /**
     * The connected TV's IP; while set, HTTPS accepts only this host or certificatePassword.
     */
    public static String certificateAlias;
    /**
     * The IP of the TV being connected to.
     */
    public static String certificatePassword;
    /**
     * The Wi-Fi Direct IP of the TV paired last.
     */
    public static String p2pIp;

    private static final SslContextHolder instance = new SslContextHolder();
    private X509TrustManager trustManager;

    private SslContextHolder() {
    }

    public static SslContextHolder getInstance() {
        return instance;
    }

    /**
     * Loads the trust store asset file with its password; getTrustManager then returns the trust
     * manager of the factory made here.
     */
    public synchronized SSLSocketFactory createSocketFactory(Context context, String password, String file) {
        try (InputStream input = context.getAssets().open(file)) {
            KeyStore keyStore = KeyStore.getInstance("bks");
            keyStore.load(input, password.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("trust store " + file + " not usable", e);
        }
    }

    public synchronized X509TrustManager getTrustManager() {
        return trustManager;
    }
}
