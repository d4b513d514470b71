/*
 * Stand-in (not the real service) of the films (VOD) content server that the app's VodApi calls.
 * It answers from its own small catalogue file (stubs/vod/catalogue.json: albums, hot words, TV
 * configs, help text) in the app's Result envelope (status 1 with data, or status 0 with errCode
 * and errMsg): m/mobile/whatever.json pages the albums; m/search/suggest.json, execute.json and
 * execute/category.json search them by a word (title, category, languages, directors, stars),
 * execute.json in one section per category plus a people section (template 5);
 * m/staff/detail.json gives a person (from the albums' directors and stars) with their albums;
 * /mobile/config.json a TV model's config; /assistant/help.json the help text. Posters, portraits
 * and backgrounds (image/...) are plain PNGs drawn on request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class VodServer extends LoopbackServer {
    public static final String CATALOGUE = "stubs/vod/catalogue.json";
    private static final int TEMPLATE_ALBUMS = 4;
    private static final int TEMPLATE_PEOPLE = 5;
    private final JsonObject catalogue;
    private final List<JsonObject> albums = new ArrayList<>();
    /** staffId -> name, in the order the albums name them */
    private final Map<String, String> people = new LinkedHashMap<>();

    public VodServer(Path catalogueFile) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(catalogueFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement album : catalogue.getAsJsonArray("albums")) {
            albums.add(album.getAsJsonObject());
            for (String name : names(album.getAsJsonObject())) {
                people.put(staffId(name), name);
            }
        }
    }

    @Override
    protected String route(String method, Map<String, String> form, JsonObject biz) {
        return null;
    }

    @Override
    protected void addPages(HttpServer server) {
        server.createContext("/m/mobile/whatever.json", exchange -> {
            Map<String, String> q = readForm(exchange);
            reply(exchange, result(withUrls(page(albums, number(q.get("pageNo"), 1), number(q.get("pageSize"), 50)))));
        });
        server.createContext("/m/search/hot.json", exchange -> reply(exchange, result(catalogue.get("hot"))));
        server.createContext("/m/search/suggest.json", exchange -> {
            String word = lower(readForm(exchange).get("input"));
            JsonArray suggestions = new JsonArray();
            List<String> texts = new ArrayList<>();
            albums.forEach(album -> texts.add(album.get("title").getAsString()));
            texts.addAll(people.values());
            for (String text : texts) {
                if (!word.isEmpty() && lower(text).contains(word) && suggestions.size() < 10) {
                    suggestions.add(text);
                }
            }
            reply(exchange, result(suggestions));
        });
        server.createContext("/m/search/execute.json", exchange -> {
            Map<String, String> q = readForm(exchange);
            String word = lower(q.get("input"));
            int pn = number(q.get("pn"), 1);
            int ps = number(q.get("ps"), 15);
            Map<String, List<JsonObject>> byCategory = new LinkedHashMap<>();
            for (JsonObject album : matching(word)) {
                byCategory.computeIfAbsent(album.get("category").getAsString(), c -> new ArrayList<>()).add(album);
            }
            JsonArray sections = new JsonArray();
            byCategory.forEach((category, found) -> sections.add(section(category, TEMPLATE_ALBUMS, page(found, pn, ps))));
            List<JsonObject> persons = new ArrayList<>();
            people.forEach((id, name) -> {
                if (!word.isEmpty() && lower(name).contains(word)) {
                    JsonObject person = new JsonObject();
                    person.addProperty("contentId", id);
                    person.addProperty("title", name);
                    person.addProperty("poster", baseUrl + "image/staff/" + id + ".png");
                    persons.add(person);
                }
            });
            if (!persons.isEmpty()) {
                sections.add(section(null, TEMPLATE_PEOPLE, page(persons, pn, ps)));
            }
            reply(exchange, result(sections));
        });
        server.createContext("/m/search/execute/category.json", exchange -> {
            Map<String, String> q = readForm(exchange);
            String categories = q.getOrDefault("searchCategorys", "");
            List<String> wanted = new ArrayList<>();
            for (String category : categories.split(",")) {
                wanted.add(category.trim());
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject album : matching(lower(q.get("input")))) {
                if (categories.isEmpty() || wanted.contains(album.get("category").getAsString())) {
                    found.add(album);
                }
            }
            reply(exchange, result(section(categories, TEMPLATE_ALBUMS,
                    page(found, number(q.get("pageNo"), 1), number(q.get("pageSize"), 30)))));
        });
        server.createContext("/m/staff/detail.json", exchange -> {
            String id = readForm(exchange).get("staffId");
            String name = id == null ? null : people.get(id);
            if (name == null) {
                reply(exchange, failure(404, "no person " + id));
                return;
            }
            List<JsonObject> works = new ArrayList<>();
            for (JsonObject album : albums) {
                if (names(album).contains(name)) {
                    works.add(album);
                }
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("staffName", name);
            detail.addProperty("staffPoster", baseUrl + "image/staff/" + id + ".png");
            detail.add("dataSection", section(name, TEMPLATE_ALBUMS, works));
            reply(exchange, result(detail));
        });
        server.createContext("/mobile/config.json", exchange -> {
            JsonObject configs = catalogue.getAsJsonObject("configs");
            String model = readForm(exchange).getOrDefault("deviceModel", "");
            JsonObject config = (configs.has(model) ? configs.getAsJsonObject(model) : configs.getAsJsonObject("default")).deepCopy();
            JsonObject bg = config.getAsJsonObject("bg");
            bg.addProperty("bgImage", baseUrl + bg.get("bgImage").getAsString());
            reply(exchange, result(config));
        });
        // the help text comes as it is, with no Result envelope
        server.createContext("/assistant/help.json", exchange -> send(exchange, 200, "application/json", catalogue.get("help").toString()));
        server.createContext("/image/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean poster = path.startsWith("/image/poster/");
            BufferedImage image = new BufferedImage(poster ? 300 : 320, poster ? 450 : 200, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(path.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
    }

    /** The albums whose title, category, languages, directors or stars hold the word (all albums for none). */
    private List<JsonObject> matching(String word) {
        Predicate<JsonObject> hit = album -> {
            for (String field : new String[]{"title", "category", "languages", "directors", "stars"}) {
                if (album.has(field) && lower(album.get(field).getAsString()).contains(word)) {
                    return true;
                }
            }
            return false;
        };
        List<JsonObject> found = new ArrayList<>();
        albums.stream().filter(hit).forEach(found::add);
        return found;
    }

    private JsonObject section(String title, int template, List<JsonObject> items) {
        JsonObject section = new JsonObject();
        section.addProperty("title", title);
        section.addProperty("template", template);
        section.addProperty("searchCategorys", title);
        section.add("itemList", withUrls(items));
        return section;
    }

    /** Copies of the items with their poster paths made into this server's addresses. */
    private JsonArray withUrls(List<JsonObject> items) {
        JsonArray copies = new JsonArray();
        for (JsonObject item : items) {
            JsonObject copy = item.deepCopy();
            if (copy.has("poster") && !copy.get("poster").getAsString().startsWith("http")) {
                copy.addProperty("poster", baseUrl + copy.get("poster").getAsString());
            }
            copies.add(copy);
        }
        return copies;
    }

    private static <T> List<T> page(List<T> items, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return items.subList(Math.min(from, items.size()), Math.min(from + pageSize, items.size()));
    }

    private static List<String> names(JsonObject album) {
        List<String> names = new ArrayList<>();
        for (String field : new String[]{"directors", "stars"}) {
            if (album.has(field)) {
                for (String name : album.get(field).getAsString().split(",")) {
                    if (!name.trim().isEmpty()) {
                        names.add(name.trim());
                    }
                }
            }
        }
        return names;
    }

    private static String staffId(String name) {
        return lower(name).replaceAll("[^a-z0-9]+", "-");
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String result(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("errCode", 0);
        reply.add("data", data);
        return reply.toString();
    }

    private static String failure(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("errCode", code);
        reply.addProperty("errMsg", message);
        return reply.toString();
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json);
    }
}
