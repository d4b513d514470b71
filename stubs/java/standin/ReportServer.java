/*
 * Stand-in (not the real service) of the feedback report service and of the CDN that serves the
 * feedback categories. The client token comes from the server's oauth/token (LoopbackServer);
 * POST report/reportIssue (multipart: data = the report JSON, access_token, upload_file) is taken
 * only with a token issued there, and each report is kept, with the entries of its zip, for reading
 * back. GET mobile/optv_problem_category.txt answers the categories text file as the CDN would.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ReportServer extends LoopbackServer {
    /** A report as the service received it. */
    public static class Report {
        public JsonObject data;
        public String accessToken, userAgent, fileName;
        public byte[] file;
        /** entry name -> bytes, when the file is a zip */
        public final Map<String, byte[]> entries = new LinkedHashMap<>();
    }

    /** what the categories file holds: a JSON list of {"name": ...} */
    public volatile String categories = "[{\"name\":\"Connection\"},{\"name\":\"Remote control\"},"
            + "{\"name\":\"Casting\"},{\"name\":\"Films\"},{\"name\":\"Account\"},{\"name\":\"Other\"}]";
    private final List<Report> reports = new CopyOnWriteArrayList<>();

    /** The reports taken so far, oldest first. */
    public List<Report> reports() {
        return reports;
    }

    @Override
    protected String route(String method, Map<String, String> form, JsonObject biz) {
        return null;
    }

    @Override
    protected void addPages(HttpServer server) {
        server.createContext("/mobile/optv_problem_category.txt", exchange -> send(exchange, 200, "text/plain", categories));
        server.createContext("/report/reportIssue", exchange -> {
            Map<String, Object> parts = readMultipart(exchange);
            String token = parts.get("access_token") instanceof String ? (String) parts.get("access_token") : null;
            if (token == null || !issuedTokens.contains(token)) {
                send(exchange, 200, "application/json", "{\"ret\":401,\"errMsg\":\"access_token invalid\"}");
                return;
            }
            Report report = new Report();
            try {
                report.data = JsonParser.parseString((String) parts.get("data")).getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 200, "application/json", "{\"ret\":400,\"errMsg\":\"data is no JSON object\"}");
                return;
            }
            report.accessToken = token;
            report.userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            if (parts.get("upload_file") instanceof Object[]) {
                Object[] file = (Object[]) parts.get("upload_file");
                report.fileName = (String) file[0];
                report.file = (byte[]) file[1];
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(report.file))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        report.entries.put(entry.getName(), zip.readAllBytes());
                    }
                } catch (IOException e) {
                    report.entries.clear(); // not a zip: kept as the file alone
                }
            }
            reports.add(report);
            JsonObject reply = new JsonObject();
            reply.addProperty("ret", 0);
            reply.add("notificationId", report.data.get("NotificationId"));
            send(exchange, 200, "application/json", reply.toString());
        });
    }

    /**
     * The parts of a multipart/form-data body: name -> text, or {file name, bytes} for a file part.
     */
    private static Map<String, Object> readMultipart(HttpExchange exchange) throws IOException {
        Map<String, Object> parts = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersFrom = start + boundary.length + 2; // past the boundary's CRLF
            int headersTo = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersFrom);
            int next = indexOf(body, boundary, headersFrom);
            if (headersTo < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersFrom, headersTo - headersFrom, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersTo + 4, next - 2); // less the CRLF before the boundary
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            if (name != null) {
                parts.put(name, fileName == null ? new String(content, StandardCharsets.UTF_8) : new Object[]{fileName, content});
            }
            start = next;
        }
        return parts;
    }

    /** A parameter of the Content-Disposition header, e.g. name="data". */
    private static String param(String headers, String key) {
        String mark = "; " + key + "=\"";
        int from = headers.indexOf(mark);
        return from < 0 ? null : headers.substring(from + mark.length(), headers.indexOf('"', from + mark.length()));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
