/*
 * Stand-in (not the real device) of a TV's kids-mode side: a client of the MQTT broker that takes the
 * directives published to <prefix>/smarthome/Connect/directives/<controller>/<its id> (ReportState,
 * SetKidsMode, SetSingleWatchTime, WatchAWhile), keeps the kids-mode state they change and answers on
 * <prefix>/smarthome/Connect/events/<its id>/<response>: its whole state, or the changed properties, or
 * an ErrorResponse. While kids mode is on, the watched minutes run with the clock.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class KidsModeTv implements MqttCallback {
    /** The events topic that answers each directive topic's controller. */
    private static final Map<String, String> RESPONSES = Map.of(
            "ReportState", "ReportStateResponse",
            "KidsModeController", "KidsModeControllerResponse",
            "KidsModeWatchTimeController", "KidsModeWatchingTimeControllerResponse");

    private final String deviceId;
    private final String friendlyName;
    private MqttClient client;

    private boolean kidsMode;
    private int singleWatchTime;
    private long kidsModeSince;
    private long periodSince;

    public KidsModeTv(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /**
     * Joins the broker with an account of its own and takes the directives for this TV.
     */
    public void start(URI broker, MqttBroker accounts) throws Exception {
        String password = UUID.randomUUID().toString();
        accounts.addAccount("tv-" + deviceId, password);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("tv-" + deviceId);
        options.setPassword(password.toCharArray());
        if ("ssl".equals(broker.getScheme())) {
            options.setSocketFactory(MqttBroker.trustingSocketFactory());
        }
        client = new MqttClient(broker.toString(), "tv-" + deviceId, new MemoryPersistence());
        client.setCallback(this);
        client.connect(options);
        client.subscribe("+/smarthome/Connect/directives/+/" + deviceId, 1);
    }

    /**
     * This TV as a discovery answer lists it: its id, name, kids-mode capabilities and connectivity.
     */
    public synchronized JsonObject endpoint() {
        JsonObject endpoint = new JsonObject();
        endpoint.addProperty("endpointId", deviceId);
        endpoint.addProperty("friendlyName", friendlyName);
        endpoint.addProperty("category", "TV");
        JsonArray capabilities = new JsonArray();
        for (String name : new String[]{"Alexa.KidsModeController", "Alexa.KidsModeWatchingTimeController"}) {
            JsonObject capability = new JsonObject();
            capability.addProperty("type", "AlexaInterface");
            capability.addProperty("interface", name);
            capability.addProperty("version", "3");
            capabilities.add(capability);
        }
        endpoint.add("capabilities", capabilities);
        JsonArray properties = new JsonArray();
        properties.add(connectivity());
        endpoint.add("properties", properties);
        return endpoint;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String[] parts = topic.split("/");
        String controller = parts[parts.length - 2];
        String events = topic.substring(0, topic.indexOf("/directives/")) + "/events/" + deviceId + "/"
                + RESPONSES.getOrDefault(controller, controller + "Response");
        JsonObject directive = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("directive");
        JsonObject header = directive.getAsJsonObject("header");
        JsonObject payload = directive.getAsJsonObject("payload");
        client.publish(events, new MqttMessage(answer(header, payload).toString().getBytes(StandardCharsets.UTF_8)));
    }

    private synchronized JsonObject answer(JsonObject header, JsonObject directive) {
        String name = header.get("name").getAsString();
        JsonObject payload = new JsonObject();
        if ("ReportState".equals(name)) {
            JsonArray state = new JsonArray();
            state.add(connectivity());
            state.addAll(properties(true));
            state.add(property("watchedTime", watchedTime()));
            payload.add("properties", state);
            return event(header, "Alexa", "StateReport", payload);
        }
        long now = System.currentTimeMillis();
        if ("SetKidsMode".equals(name) || "SetSingleWatchTime".equals(name)) {
            int minutes = directive.get("singleWatchTime").getAsInt();
            if (minutes < 0) {
                return error(header, "watch time " + minutes + " is not a number of minutes");
            }
            if ("SetKidsMode".equals(name)) {
                boolean on = directive.get("kidsMode").getAsBoolean();
                if (on && !kidsMode) {
                    kidsModeSince = now;
                }
                kidsMode = on;
            }
            singleWatchTime = minutes;
        } else if (!"WatchAWhile".equals(name)) {
            return error(header, "directive " + name + " is not supported");
        }
        periodSince = now;
        JsonObject change = new JsonObject();
        change.add("properties", properties("SetKidsMode".equals(name)));
        payload.add("change", change);
        return event(header, header.get("namespace").getAsString(), name + ".Response", payload);
    }

    /** Minutes watched in this period (since kids mode came on, or the time was set or extended). */
    private int watchedTime() {
        if (!kidsMode) {
            return 0;
        }
        int minutes = (int) ((System.currentTimeMillis() - periodSince) / 60000);
        return singleWatchTime > 0 ? Math.min(minutes, singleWatchTime) : minutes;
    }

    private JsonArray properties(boolean withKidsMode) {
        JsonArray properties = new JsonArray();
        if (withKidsMode) {
            properties.add(property("kidsMode", kidsMode));
        }
        properties.add(property("singleWatchTime", singleWatchTime));
        properties.add(property("totalWatchedTime",
                kidsMode ? (int) ((System.currentTimeMillis() - kidsModeSince) / 60000) : 0));
        return properties;
    }

    private JsonObject connectivity() {
        JsonObject value = new JsonObject();
        value.addProperty("value", client != null && client.isConnected() ? "OK" : "UNREACHABLE");
        return property("connectivity", value);
    }

    private static JsonObject property(String name, Object value) {
        JsonObject property = new JsonObject();
        property.addProperty("name", name);
        property.add("value", new Gson().toJsonTree(value));
        return property;
    }

    private JsonObject error(JsonObject header, String message) {
        JsonObject payload = new JsonObject();
        payload.addProperty("message", message);
        return event(header, "Alexa", "ErrorResponse", payload);
    }

    private JsonObject event(JsonObject directiveHeader, String namespace, String name, JsonObject payload) {
        JsonObject header = new JsonObject();
        header.addProperty("namespace", namespace);
        header.addProperty("name", name);
        header.addProperty("messageId", UUID.randomUUID().toString());
        header.add("correlationToken", directiveHeader.get("correlationToken"));
        JsonObject endpoint = new JsonObject();
        endpoint.addProperty("endpointId", deviceId);
        JsonObject event = new JsonObject();
        event.add("header", header);
        event.add("endpoint", endpoint);
        event.add("payload", payload);
        JsonObject message = new JsonObject();
        message.add("event", event);
        return message;
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
