/*
 * Stand-in (not the real service): the gateway side shared by the sign-in and membership stand-ins.
 * An HTTP server on 127.0.0.1 that answers POST oauth/token with a client access token and POST
 * api/router by the form field "method" (each part answers its own methods); it checks no signature.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LoopbackServer {
    protected static final Gson GSON = new Gson();
    private volatile Map<String, String> lastRouterForm;
    /** The client access tokens that the server this part runs in has issued. */
    protected final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    /** This server's own address, "http://127.0.0.1:PORT/", once started. */
    protected String baseUrl;

    /**
     * The JSON reply of an api/router call, or null when method is not this part's.
     */
    protected abstract String route(String method, Map<String, String> form, JsonObject biz);

    /**
     * Adds this part's web pages.
     */
    protected void addPages(HttpServer server) {
    }

    /**
     * The form of the last api/router call this part answered.
     */
    public Map<String, String> lastRouterForm() {
        return lastRouterForm;
    }

    /**
     * Starts one server on 127.0.0.1:port (0 = any free port) that serves all parts.
     */
    public static HttpServer start(int port, LoopbackServer... parts) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/token", exchange -> {
            JsonObject token = new JsonObject();
            String issued = UUID.randomUUID().toString();
            for (LoopbackServer part : parts) {
                part.issuedTokens.add(issued);
            }
            token.addProperty("access_token", issued);
            token.addProperty("token_type", "bearer");
            token.addProperty("expires_in", 3600);
            token.addProperty("ret", "1");
            send(exchange, 200, "application/json", token.toString());
        });
        server.createContext("/api/router", exchange -> {
            Map<String, String> form = readForm(exchange);
            String method = form.get("method");
            JsonObject biz = new JsonObject();
            try {
                if (form.get("biz_content") != null) {
                    biz = JsonParser.parseString(form.get("biz_content")).getAsJsonObject();
                }
            } catch (RuntimeException e) {
                send(exchange, 200, "application/json", error("INVALID_BIZ_CONTENT", "biz_content is no JSON object"));
                return;
            }
            for (LoopbackServer part : parts) {
                String reply = part.route(method, form, biz);
                if (reply != null) {
                    part.lastRouterForm = form;
                    send(exchange, 200, "application/json", reply);
                    return;
                }
            }
            send(exchange, 200, "application/json", error("METHOD_NOT_FOUND", "unknown method " + method));
        });
        for (LoopbackServer part : parts) {
            part.baseUrl = baseUrl(server);
            part.addPages(server);
        }
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    protected static String ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "1");
        reply.add("data", GSON.toJsonTree(data));
        return reply.toString();
    }

    protected static String error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "0");
        reply.addProperty("errCode", code);
        reply.addProperty("errMsg", message);
        return reply.toString();
    }

    protected static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    /**
     * The urlencoded fields of a POST body (and of the query), in their order.
     */
    protected static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        StringBuilder all = new StringBuilder(query == null ? "" : query);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            if (body.size() > 0) {
                all.append(all.length() > 0 ? "&" : "").append(body.toString(StandardCharsets.UTF_8));
            }
        }
        for (String pair : all.toString().split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    protected static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
