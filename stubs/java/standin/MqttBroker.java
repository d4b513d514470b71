/*
 * Stand-in (not the real service) of the kids-mode MQTT broker: the Moquette broker
 * (io.moquette:moquette-broker) run on 127.0.0.1 at the port of the settings' mqtt address; over TLS
 * for an ssl:// address, with the key made for it in stubs/mqtt (standin-mqtt.p12; its certificate,
 * for 127.0.0.1, alone in standin-mqtt-trust.p12). It lets in only the accounts that were issued.
 */
package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class MqttBroker {
    public static final String KEY_STORE = "stubs/mqtt/standin-mqtt.p12";
    public static final String TRUST_STORE = "stubs/mqtt/standin-mqtt-trust.p12";
    public static final String STORE_PASSWORD = "standin";

    private final Map<String, String> accounts = new ConcurrentHashMap<>();

    /**
     * Lets a user name in with this password from now on.
     */
    public void addAccount(String userName, String password) {
        accounts.put(userName, password);
    }

    public void start(URI address) throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        if ("ssl".equals(address.getScheme())) {
            config.setProperty("port", "disabled");
            config.setProperty("ssl_port", String.valueOf(address.getPort()));
            config.setProperty("jks_path", KEY_STORE);
            config.setProperty("key_store_type", "pkcs12");
            config.setProperty("key_store_password", STORE_PASSWORD);
            config.setProperty("key_manager_password", STORE_PASSWORD);
        } else {
            config.setProperty("port", String.valueOf(address.getPort()));
        }
        config.setProperty("websocket_port", "disabled");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("allow_anonymous", "false");
        new Server().startServer(new MemoryConfig(config), null, null, (clientId, userName, password) ->
                password != null && new String(password, StandardCharsets.UTF_8).equals(accounts.get(userName)), null);
    }

    /**
     * Sockets that trust this broker's certificate, for the stand-ins' own clients.
     */
    public static SSLSocketFactory trustingSocketFactory() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(TRUST_STORE)) {
            trust.load(in, STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
