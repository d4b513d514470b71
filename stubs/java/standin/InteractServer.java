/*
 * Stand-in (not the real service) of the message-board ("interact") server. It keeps the TVs that
 * show a QR code (addTv), the phones' bindings to them (by the phone's deviceId parameter), the
 * messages sent and their statuses, the pushes, and the files uploaded to the URLs it signs. The phone
 * side is the API the app calls (tv-interact/...; every reply a CommonResponse JSON); the TV side
 * (tv-interact/tv/v1/pullMsg, readMsg) moves a message from sent (1) to received (3) to read (2).
 * It checks no signature.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InteractServer extends LoopbackServer {
    public static final int SENT = 1, READ = 2, RECEIVED = 3;

    /** A TV that can be bound; status as the app's device list shows it (0 ready). */
    public static class Tv {
        public final String deviceId, deviceName, qr;
        public int deviceStatus;
        public final List<String> pushes = new ArrayList<>();

        Tv(String deviceId, String deviceName, String qr) {
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.qr = qr;
        }
    }

    public static class Msg {
        public String msgId, from, targetDeviceId, templateId, content, file, nickname;
        public int contentType, duration, msgStatus = SENT;
        public long createTime, receivedTime;
    }

    private final Map<String, Tv> tvsByQr = new ConcurrentHashMap<>();
    private final Map<String, Tv> tvs = new ConcurrentHashMap<>();
    /** phone deviceId -> ids of the TVs it bound, in binding order */
    private final Map<String, Set<String>> bindings = new ConcurrentHashMap<>();
    private final Map<String, Msg> messages = new ConcurrentHashMap<>();
    /** file name -> signature of its upload URL, until the upload arrives */
    private final Map<String, String> signedUploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * Adds a TV and returns the text of the QR code it shows.
     */
    public String addTv(String deviceId, String deviceName) {
        Tv tv = new Tv(deviceId, deviceName, UUID.randomUUID().toString().replace("-", ""));
        tvs.put(deviceId, tv);
        tvsByQr.put(tv.qr, tv);
        JsonObject code = new JsonObject();
        code.addProperty("device_name", deviceName);
        code.addProperty("qr", tv.qr);
        return code.toString();
    }

    public Tv tv(String deviceId) {
        return tvs.get(deviceId);
    }

    public Msg message(String msgId) {
        return messages.get(msgId);
    }

    /** The bytes uploaded under a download URL's file name, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /**
     * What the TV does when it fetches its messages: those still sent become received.
     */
    public synchronized List<Msg> pull(String tvId) {
        List<Msg> pulled = new ArrayList<>();
        for (Msg msg : messages.values()) {
            if (msg.targetDeviceId.equals(tvId) && msg.msgStatus == SENT) {
                msg.msgStatus = RECEIVED;
                msg.receivedTime = System.currentTimeMillis();
                pulled.add(msg);
            }
        }
        return pulled;
    }

    public synchronized boolean read(String msgId) {
        Msg msg = messages.get(msgId);
        if (msg == null || msg.msgStatus == SENT) {
            return false;
        }
        msg.msgStatus = READ;
        return true;
    }

    @Override
    protected String route(String method, Map<String, String> form, JsonObject biz) {
        return null;
    }

    @Override
    protected void addPages(HttpServer server) {
        server.createContext("/tv-interact/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = readForm(exchange);
            send(exchange, 200, "application/json", answer(path.substring(path.lastIndexOf('/') + 1), path, q));
        });
        server.createContext("/storage/", this::storage);
    }

    private synchronized String answer(String call, String path, Map<String, String> q) {
        if (path.startsWith("/tv-interact/tv/v1/")) {
            if ("pullMsg".equals(call)) {
                return reply(pull(q.getOrDefault("tvId", "")));
            }
            return "readMsg".equals(call) && read(q.getOrDefault("msgId", "")) ? reply(null) : fail(404, "no such message");
        }
        // the app's common parameters end with the phone's own deviceId
        String phone = q.get("deviceId");
        if (phone == null || phone.isEmpty()) {
            return fail(401, "deviceId missing");
        }
        Set<String> bound = bindings.computeIfAbsent(phone, k -> new LinkedHashSet<>());
        switch (call) {
            case "bindDevice": {
                Tv tv = tvsByQr.get(q.getOrDefault("qr", ""));
                if (tv == null) {
                    return fail(1001, "QR code of no TV");
                }
                bound.add(tv.deviceId);
                return reply(device(tv));
            }
            case "getBindingDeviceList": {
                List<JsonObject> list = new ArrayList<>();
                for (String id : bound) {
                    list.add(device(tvs.get(id)));
                }
                JsonObject result = new JsonObject();
                result.add("devices", GSON.toJsonTree(list));
                return reply(result);
            }
            case "queryDevice": {
                String id = q.getOrDefault("targetDeviceId", "");
                return bound.contains(id) ? reply(device(tvs.get(id))) : fail(1002, "TV not bound");
            }
            case "push": {
                Tv tv = tvs.get(q.getOrDefault("targetDeviceId", ""));
                if (tv == null || !bound.contains(tv.deviceId)) {
                    return fail(1002, "TV not bound");
                }
                tv.pushes.add(q.get("content"));
                return reply(null);
            }
            case "generateUploadUrl": {
                String name = UUID.randomUUID() + (q.getOrDefault("fileType", "1").equals("2") ? ".mp4" : ".jpg");
                String signature = UUID.randomUUID().toString().replace("-", "");
                signedUploads.put(name, signature);
                JsonObject result = new JsonObject();
                result.addProperty("url", baseUrl + "storage/" + name + "?signature=" + signature);
                return reply(result);
            }
            case "sendMsg":
                return sendMsg(phone, bound, q);
            case "batchQueryMsgStatus": {
                Map<String, JsonObject> result = new LinkedHashMap<>();
                for (String id : q.getOrDefault("msgIds", "").split(",")) {
                    Msg msg = messages.get(id);
                    if (msg != null && msg.from.equals(phone)) {
                        JsonObject info = new JsonObject();
                        info.addProperty("msgId", msg.msgId);
                        info.addProperty("createTime", msg.createTime);
                        info.addProperty("receivedTime", msg.receivedTime);
                        info.addProperty("msgStatus", msg.msgStatus);
                        info.addProperty("content", msg.content);
                        result.put(id, info);
                    }
                }
                return reply(result);
            }
            default:
                return fail(404, "unknown call " + path);
        }
    }

    private String sendMsg(String phone, Set<String> bound, Map<String, String> q) {
        Msg msg = new Msg();
        msg.targetDeviceId = q.getOrDefault("targetDeviceId", "");
        if (!bound.contains(msg.targetDeviceId)) {
            return fail(1002, "TV not bound");
        }
        msg.file = q.getOrDefault("file", "");
        if (!msg.file.isEmpty() && (!msg.file.startsWith(baseUrl + "storage/")
                || !files.containsKey(msg.file.substring((baseUrl + "storage/").length())))) {
            return fail(1003, "file not uploaded");
        }
        msg.msgId = UUID.randomUUID().toString().replace("-", "");
        msg.from = phone;
        msg.templateId = q.get("templateId");
        msg.content = q.get("content");
        msg.nickname = q.get("nickname");
        msg.contentType = Integer.parseInt(q.getOrDefault("contentType", "1"));
        msg.duration = Integer.parseInt(q.getOrDefault("duration", "0"));
        msg.createTime = System.currentTimeMillis();
        messages.put(msg.msgId, msg);
        JsonObject result = new JsonObject();
        result.addProperty("msgId", msg.msgId);
        result.addProperty("msgStatus", msg.msgStatus);
        return reply(result);
    }

    /** PUT to a signed upload URL stores the body; GET of the URL without its query serves it. */
    private void storage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/storage/".length());
        if ("PUT".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getQuery();
            String signature = signedUploads.get(name);
            if (signature == null || !("signature=" + signature).equals(query)) {
                send(exchange, 403, "text/plain", "upload URL not signed here");
                return;
            }
            try (InputStream in = exchange.getRequestBody()) {
                files.put(name, in.readAllBytes());
            }
            signedUploads.remove(name);
            send(exchange, 200, "text/plain", "");
            return;
        }
        byte[] bytes = files.get(name);
        if (bytes == null) {
            send(exchange, 404, "text/plain", "no such file");
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject device(Tv tv) {
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", tv.deviceId);
        device.addProperty("deviceName", tv.deviceName);
        device.addProperty("deviceStatus", tv.deviceStatus);
        device.addProperty("source", "tv");
        return device;
    }

    private static String reply(Object result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("errmsg", "");
        reply.add("result", GSON.toJsonTree(result));
        reply.addProperty("version", 1);
        return reply.toString();
    }

    private static String fail(int ret, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.addProperty("errmsg", errmsg);
        return reply.toString();
    }
}
