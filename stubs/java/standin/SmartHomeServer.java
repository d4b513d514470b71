/*
 * Stand-in (not the real service): the smart-home part of the gateway (LoopbackServer's api/router).
 * iot.mqttaccount.signup issues the endpoint of the event it is given an account of the MQTT broker:
 * user name and password AES-CBC encrypted (hex) with a new key and IV that it sends along (hex).
 * smarthome.alexa.fulfillment answers a signed-in user's discovery directive with the stand-in TV's
 * kids-mode endpoint.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SmartHomeServer extends LoopbackServer {
    private final SecureRandom random = new SecureRandom();
    private final MqttBroker broker;
    private final KidsModeTv tv;

    public SmartHomeServer(MqttBroker broker, KidsModeTv tv) {
        this.broker = broker;
        this.tv = tv;
    }

    @Override
    protected String route(String method, Map<String, String> form, JsonObject biz) {
        try {
            if ("iot.mqttaccount.signup".equals(method)) {
                return signUp(biz);
            }
            if ("smarthome.alexa.fulfillment".equals(method)) {
                return discover(biz);
            }
        } catch (RuntimeException e) {
            return error("INVALID_BIZ_CONTENT", "biz_content is no " + method + " request: " + e);
        }
        return null;
    }

    private String signUp(JsonObject biz) {
        JsonObject endpoint = JsonParser.parseString(text(biz, "event")).getAsJsonObject()
                .getAsJsonObject("endpoint");
        String endpointId = endpoint == null ? null : text(endpoint, "endpointId");
        if (endpointId == null || endpointId.isEmpty()) {
            return error("INVALID_ENDPOINT", "the event names no endpoint");
        }
        String userName = "mobile-" + endpointId;
        String password = UUID.randomUUID().toString();
        broker.addAccount(userName, password);
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        JsonObject account = new JsonObject();
        account.addProperty("username", encrypt(key, iv, userName));
        account.addProperty("password", encrypt(key, iv, password));
        account.addProperty("key", HexFormat.of().formatHex(key));
        account.addProperty("iv", HexFormat.of().formatHex(iv));
        return ok(account);
    }

    private String discover(JsonObject biz) {
        JsonObject directive = biz.getAsJsonObject("directive");
        JsonObject header = directive.getAsJsonObject("header");
        JsonObject scope = directive.getAsJsonObject("payload").getAsJsonObject("scope");
        if (!"Discover".equals(text(header, "name"))) {
            return error("INVALID_DIRECTIVE", "not a discovery directive");
        }
        if (scope == null || text(scope, "token") == null) {
            return error("SERVICE_AUTH_TOKEN_INVALID", "token invalid");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("namespace", "Alexa.Discovery");
        answer.addProperty("name", "Discover.Response");
        answer.addProperty("messageId", UUID.randomUUID().toString());
        answer.addProperty("correlationToken", text(header, "correlationToken"));
        JsonArray endpoints = new JsonArray();
        endpoints.add(tv.endpoint());
        JsonObject payload = new JsonObject();
        payload.add("endpoints", endpoints);
        JsonObject event = new JsonObject();
        event.add("header", answer);
        event.add("payload", payload);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "1");
        reply.add("event", event);
        return reply.toString();
    }

    private static String encrypt(byte[] key, byte[] iv, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return HexFormat.of().formatHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
