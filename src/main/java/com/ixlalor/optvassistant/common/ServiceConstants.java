package com.ixlalor.optvassistant.common;

import com.ixlalor.tv.AppContextHolder;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's client ids, keys and server addresses, one entry per environment level
 * (OPTVAssistApp.envLevel; AccountUrls.urls bounds the levels to two). In this project every level
 * names the stand-ins on this machine: the addresses come from the one settings file,
 * assets/servers.properties. The encrypted payloads hold the stand-ins' own value (an RSA private
 * key made for them, which they never check), encrypted as the app's decryption expects it; both
 * slots hold it, as both are read as a gateway client's signing key.
 */
public final class ServiceConstants {
    private static final String PAYLOAD_A = "bbI48jnLnQapO3ChgtF0YgYHmqKsBEpIWXr5zWiwJFrvA7PiajLWzxTo17SvqUTS86h0/UGfMvj+04PjUppevHfKZLu6e9KXCwuY1WM2CUCGd1+38nOBi3jg8Hm+882KhlelNPV8Akdk0mcoMBYviufNP9lhtaBa7giuWmAEeAGZGNp29Rloy7Wx5ufnqN1H44nZkt92KSg7Y9E657P1+h7cvxIILFXcu9AUvWHckuNw1VDvv6CEryMw5AwJi4nofWZzq0oA9mMa0rX4Qk2xK5oAEnhAn4a3qfOddOApeaxos2YbB0Kpknajh27Q35gzwNGfPeZDmgPNRGu3Np5ycVt+V+IYWXEQusb5ruhXIskdPrhK5MPktJ2nL538peHUHMckdTibNqeipezlXBdQ2TrbM7lccRxdD3N+l2/wcOaujozuFNXTkt/ZmyW8uoTOLLD4hTStDzSRzHJ4ExVSANJkFxvcmvLNFA9mfb1OQAF9sPz5BFZ8F7guwZqeQQgskBouwjUPq4ksuXQOrSDyFTEpoNYgzQOwTM8va0r/3Dvl7VJ/dOZvgzcsO487Uh5bvRlPbu0cRtl5vS/S9qmhIM9+KLbzGXnYBXXc8Fp9BeRMW3yzxG6+diOpM7GoVaJhAmFCy6MVIOCig++JYEN0YcyYlXTY8zX2gDDmvi0NItUmd/ZsuzgJdKtRTbT8wACBIPJ5kLiriXA212673oy5G3N4UkyRZ0lX5HtA11E2iTET/cGqu9HUwy8J5sCbYtqgz2BJK3EZmEdTlH+4IH+izokBq3WT7dF/fyt4WIasaNq0Do2GG+hlBCHCxNYeoJ3Z3WZSTC44Ec/fdpXc9c636zApv9mXZCQdgNUTEazk2WWPgvjlCB/yQSIaL1vSqiTovl2hyKB67M5CELGoRzurzYkccQIT5QJrgUi9l2zys7WAfJPE0tn5DP/AVKQoZesQrDjuzQ0KEguf0J50l5ZMBwyAxSceZkcVyH75v/fzmkdwMeyCpCzsD9vxmMfU7ltfFsT8b/ZK+iOWGi+2xvtespXZXRcUtE6gETkhiweJrq08AVez7XYLU4SABLXXDmbd/qowzTc8wsboLTL1GpBpQ8JXczD4pQ1DGWuika6o9LPq85+P6zvnM5OYRiOskysGV1A5AXPSaF694CNp96VX0JuqTlg4P2tx7edO77XUCd/lHSMnZO07qswcIJ4W9zU6XK7KMiV/G/b5nwmqEPwpbp5x8/xUbNRNERQG5vsDXLHMnMiomYtkuY9DG/LIvLkomS4MjdDLC2NidSgBbIwnlQ+Q4gAhBU7fH/3WLBVNUeWEwfZOYvxJhst1sUUEr/f9uTiQi1PO5ZeJZkxc4jHy/vLUWJFiGEknuAFINd4cC307ZOooVDQqxw1E69HuD0NdcYEWPAr+L3IS+D+zxPehwSIiLA8iaf6YJw7t6kaU9mqhlDqkmdVACrYeXsFoahy2RgF93KJqnNLuctWuP7AmoqEbS72uQwwXPK7nNo8vGw0fTgRLs4R+knqt/ZAh5x23i3j2hvXx6T7oi7JUiENVi81sdloK5T2A1ttK6WWeLg2QI/Mcj4hxCHGbCI1dUK8hUtOIAVm69kIw1RZIZ82jm9yXr25Nd4TLhhPVv3RVgYd98GXg+yvEj2Nc0rpVHIQS/14UGuT4Gsm3+9hnI3Kkej8Ujr6lKLw5dPbGyegMaJI04poUZZHz/rISrOpcKrLrU+7qMiAs/OOOk17B4wcs8kHHJlHyGmh8PyFE1MZIY1C2P0Qdvvp1b5B8UK/D3E6CjBa40d3KLCHyuqj56bJ/HrWt/HjiPF+rBDVD5IR8Hpi6GAlNfhHWoMhBcLd0H1+PIuIZB1IVc2c9jaZ3Yr5iHLKbXTbCmLtwEnLcBHe/cvruTavjMKbN2vjGodo5Cw0Lf9lecWBNMb9Ruv+K4jc4a0dFf5qEJ44DHPDKCiyJqSTYaYYAfyqkavYdpmlSnkXW91jp/a6Od139gwgE4SOtQ5zmOk7iy93+kACeWxuj8PobEm2+WX4OiIqMEuzyMAOCBTeZSKwe+PtqvKI1QWfAL3AjA9A3M3LVY1M0dBr8WLeT79Tn09q0O0ejBlGR9aMeNmcmC8HIhCYAXrKKFg1HWDcrbHjH7HpCOvLlHDBfcwlYOHnBTbOHZgPmxXczqjYJG4XeT9ceRiI=";

    public static final String[] tvClientIds = {"standin-client", "standin-client"};
    public static final String[] secretKeysA = {"standin-client-secret", "standin-client-secret"};
    public static final String[] secretKeysB = {"standin-app-secret", "standin-app-secret"};
    public static final String[] appConnectNames = {"standin-app", "standin-app"};
    public static final String[] encodedPayloadsA = {PAYLOAD_A, PAYLOAD_A};
    public static final String[] encodedPayloadsB = {PAYLOAD_A, PAYLOAD_A};
    public static final String[] accountUrls = {server("account.web"), server("account.web")};
    public static final String[] gatewayUrls = {server("gateway"), server("gateway")};
    public static final String[] gatewayUrlsIndia = {server("gateway"), server("gateway")};

    /** The decrypted private key, set by OPTVAssistApp; null when decryption failed. */
    public static String selectedUrl;
    /**
     * The decrypted key that the kids-mode sign-up and discovery sign with (AlitaClient's private
     * key), set by OPTVAssistApp; null when decryption failed.
     */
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
