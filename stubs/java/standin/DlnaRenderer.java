/*
 * Stand-in (not a real device) of a DLNA media renderer, such as a TV's, on this machine only. It
 * announces itself over SSDP on the loopback interface (NOTIFY ssdp:alive at start and every half
 * max-age, ssdp:byebye at a stop that says goodbye, answers to M-SEARCH), serves its description
 * on 127.0.0.1 and answers AVTransport (SetAVTransportURI, Play, Pause, Stop, Seek,
 * GetPositionInfo, GetTransportInfo) and RenderingControl (SetVolume, GetVolume) over SOAP. It
 * fetches each URI it is given (the phone's media server) to the end and keeps a play position by
 * the clock; it decodes and shows nothing. Track duration comes from the metadata's res duration.
 * usage: DlnaRenderer [--name NAME] [--manufacturer NAME] [--port N] [--max-age SECONDS]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class DlnaRenderer {
    private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String[] SERVICES = {"AVTransport", "RenderingControl", "ConnectionManager"};
    private static final InetSocketAddress GROUP = new InetSocketAddress("239.255.255.250", 1900);
    private static final Pattern DURATION = Pattern.compile("duration=\"([^\"]+)\"");

    private final String udn = "uuid:" + UUID.randomUUID();
    private final String name;
    private final String manufacturer;
    private final int maxAgeSeconds;
    private HttpServer http;
    private MulticastSocket ssdp;
    private MulticastSocket sender;
    private ScheduledExecutorService announcer;

    // AVTransport instance 0 and RenderingControl
    private String uri = "";
    private String metadata = "";
    private String state = "NO_MEDIA_PRESENT";
    private String status = "OK";
    private long durationMs;
    private long positionMs;
    private long playingSince;
    private long fetchedBytes;
    private int volume = 50;

    public DlnaRenderer(String name, String manufacturer, int maxAgeSeconds) {
        this.name = name;
        this.manufacturer = manufacturer;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    /**
     * Serves on 127.0.0.1:port (0 = any free port), joins SSDP on the loopback interface and
     * announces itself.
     */
    public synchronized DlnaRenderer start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        NetworkInterface lo = NetworkInterface.getByInetAddress(loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::serve);
        http.start();
        sender = new MulticastSocket(new InetSocketAddress(loopback, 0));
        sender.setNetworkInterface(lo);
        ssdp = new MulticastSocket(GROUP);
        ssdp.joinGroup(GROUP, lo);
        Thread listener = new Thread(this::listen, "renderer-ssdp");
        listener.setDaemon(true);
        listener.start();
        announcer = Executors.newSingleThreadScheduledExecutor();
        announcer.scheduleAtFixedRate(() -> announce("ssdp:alive"), 0, Math.max(1, maxAgeSeconds / 2), TimeUnit.SECONDS);
        return this;
    }

    /**
     * Stops serving; with byebye it says goodbye first, otherwise it just goes quiet.
     */
    public synchronized void stop(boolean byebye) {
        announcer.shutdownNow();
        if (byebye) {
            announce("ssdp:byebye");
        }
        ssdp.close();
        sender.close();
        http.stop(0);
    }

    public String descriptionUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    /** Bytes read so far from the URI last given. */
    public synchronized long fetchedBytes() {
        return fetchedBytes;
    }

    /** The AVTransport state, as GetTransportInfo tells it. */
    public synchronized String state() {
        return state;
    }

    /** The play position in whole seconds, as GetPositionInfo tells it. */
    public synchronized long positionSeconds() {
        return position() / 1000;
    }

    private String[] notificationTypes() {
        return new String[]{"upnp:rootdevice", udn, DEVICE_TYPE, serviceType(SERVICES[0]), serviceType(SERVICES[1]), serviceType(SERVICES[2])};
    }

    private String usn(String type) {
        return type.equals(udn) ? udn : udn + "::" + type;
    }

    private void announce(String nts) {
        for (String type : notificationTypes()) {
            send("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=" + maxAgeSeconds
                    + "\r\nLOCATION: " + descriptionUrl() + "\r\nNT: " + type + "\r\nNTS: " + nts
                    + "\r\nSERVER: Linux/1 UPnP/1.0 stand-in/1\r\nUSN: " + usn(type) + "\r\n\r\n", GROUP);
        }
    }

    private void listen() {
        byte[] buffer = new byte[8192];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            if (!message.startsWith("M-SEARCH")) {
                continue;
            }
            Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(message);
            String target = st.find() ? st.group(1) : "";
            for (String type : notificationTypes()) {
                if (target.equals("ssdp:all") || target.equals(type)) {
                    send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=" + maxAgeSeconds + "\r\nEXT:\r\nLOCATION: "
                            + descriptionUrl() + "\r\nSERVER: Linux/1 UPnP/1.0 stand-in/1\r\nST: " + type
                            + "\r\nUSN: " + usn(type) + "\r\n\r\n", packet.getSocketAddress());
                }
            }
        }
    }

    private void send(String message, SocketAddress to) {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        try {
            sender.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            System.err.println("renderer: SSDP send failed: " + e);
        }
    }

    private static String serviceType(String service) {
        return "urn:schemas-upnp-org:service:" + service + ":1";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/description.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">")
                    .append("<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>")
                    .append(DEVICE_TYPE).append("</deviceType><friendlyName>").append(escape(name))
                    .append("</friendlyName><manufacturer>").append(escape(manufacturer))
                    .append("</manufacturer><modelName>Stand-in renderer</modelName><UDN>").append(udn)
                    .append("</UDN><serviceList>");
            for (String service : SERVICES) {
                xml.append("<service><serviceType>").append(serviceType(service))
                        .append("</serviceType><serviceId>urn:upnp-org:serviceId:").append(service)
                        .append("</serviceId><SCPDURL>/").append(service).append("/scpd.xml</SCPDURL><controlURL>/")
                        .append(service).append("/control</controlURL><eventSubURL>/").append(service)
                        .append("/event</eventSubURL></service>");
            }
            reply(exchange, 200, xml.append("</serviceList></device></root>").toString());
        } else if (path.endsWith("/control") && exchange.getRequestMethod().equals("POST")) {
            control(exchange, path.substring(1, path.length() - "/control".length()));
        } else {
            reply(exchange, 404, "");
        }
    }

    private void control(HttpExchange exchange, String service) throws IOException {
        String action;
        Map<String, String> in = new LinkedHashMap<>();
        try (InputStream body = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element call = firstElement(factory.newDocumentBuilder().parse(body)
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
            action = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    in.put(n.getLocalName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(exchange, 402, "Invalid Args");
            return;
        }
        StringBuilder out = new StringBuilder();
        try {
            act(service + "#" + action, in, out);
        } catch (UpnpError e) {
            fault(exchange, e.code, e.getMessage());
            return;
        }
        reply(exchange, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action
                + "Response xmlns:u=\"" + serviceType(service) + "\">" + out + "</u:" + action
                + "Response></s:Body></s:Envelope>");
    }

    private synchronized void act(String call, Map<String, String> in, StringBuilder out) throws UpnpError {
        switch (call) {
            case "AVTransport#SetAVTransportURI":
                uri = in.getOrDefault("CurrentURI", "").trim();
                metadata = in.getOrDefault("CurrentURIMetaData", "");
                Matcher duration = DURATION.matcher(metadata);
                durationMs = duration.find() ? millis(duration.group(1)) : 0;
                positionMs = 0;
                state = uri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
                status = "OK";
                fetchedBytes = 0;
                if (!uri.isEmpty()) {
                    fetch(uri);
                }
                break;
            case "AVTransport#Play":
                requireMedia();
                if (!state.equals("PLAYING")) {
                    playingSince = System.currentTimeMillis();
                    state = "PLAYING";
                }
                break;
            case "AVTransport#Pause":
                if (!state.equals("PLAYING")) {
                    throw new UpnpError(701, "Transition not available");
                }
                positionMs = position();
                state = "PAUSED_PLAYBACK";
                break;
            case "AVTransport#Stop":
                requireMedia();
                positionMs = 0;
                state = "STOPPED";
                break;
            case "AVTransport#Seek":
                requireMedia();
                String unit = in.getOrDefault("Unit", "");
                if (!unit.equals("REL_TIME") && !unit.equals("ABS_TIME")) {
                    throw new UpnpError(710, "Seek mode not supported");
                }
                long target = millis(in.getOrDefault("Target", ""));
                if (target < 0 || (durationMs > 0 && target > durationMs)) {
                    throw new UpnpError(711, "Illegal seek target");
                }
                positionMs = target;
                playingSince = System.currentTimeMillis();
                break;
            case "AVTransport#GetPositionInfo":
                String time = time(position());
                arg(out, "Track", uri.isEmpty() ? "0" : "1");
                arg(out, "TrackDuration", time(durationMs));
                arg(out, "TrackMetaData", metadata);
                arg(out, "TrackURI", uri);
                arg(out, "RelTime", time);
                arg(out, "AbsTime", time);
                arg(out, "RelCount", "2147483647");
                arg(out, "AbsCount", "2147483647");
                break;
            case "AVTransport#GetTransportInfo":
                arg(out, "CurrentTransportState", state);
                arg(out, "CurrentTransportStatus", status);
                arg(out, "CurrentSpeed", "1");
                break;
            case "RenderingControl#SetVolume":
                try {
                    int desired = Integer.parseInt(in.getOrDefault("DesiredVolume", "").trim());
                    if (desired < 0 || desired > 100) {
                        throw new NumberFormatException();
                    }
                    volume = desired;
                } catch (NumberFormatException e) {
                    throw new UpnpError(601, "Argument Value Out of Range");
                }
                break;
            case "RenderingControl#GetVolume":
                arg(out, "CurrentVolume", Integer.toString(volume));
                break;
            default:
                throw new UpnpError(401, "Invalid Action");
        }
        if (!call.contains("#Get")) {
            System.out.println("renderer: " + call + " " + in + " -> " + state);
        }
    }

    private void requireMedia() throws UpnpError {
        if (uri.isEmpty()) {
            throw new UpnpError(701, "Transition not available");
        }
    }

    /** Where play is now: the last position, plus the time since play began while playing. */
    private long position() {
        long at = state.equals("PLAYING") ? positionMs + System.currentTimeMillis() - playingSince : positionMs;
        return durationMs > 0 ? Math.min(at, durationMs) : at;
    }

    /** Reads the URI to its end on a thread of its own, as long as it is still the one given. */
    private void fetch(String given) {
        Thread fetcher = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(given).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(30000);
                byte[] buffer = new byte[65536];
                try (InputStream in = connection.getInputStream()) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        synchronized (this) {
                            if (!given.equals(uri)) {
                                return;
                            }
                            fetchedBytes += n;
                        }
                    }
                }
                System.out.println("renderer: fetched " + fetchedBytes() + " bytes from " + given);
            } catch (IOException e) {
                synchronized (this) {
                    if (given.equals(uri)) {
                        status = "ERROR_OCCURRED";
                    }
                }
                System.out.println("renderer: could not fetch " + given + ": " + e);
            }
        }, "renderer-fetch");
        fetcher.setDaemon(true);
        fetcher.start();
    }

    /** "H:MM:SS[.F]" in milliseconds; -1 when it is no time. */
    private static long millis(String time) {
        String[] parts = time.trim().split(":");
        try {
            return parts.length != 3 ? -1 : Math.round((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String time(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static void arg(StringBuilder out, String name, String value) {
        out.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void fault(HttpExchange exchange, int code, String description) throws IOException {
        reply(exchange, 500, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + description
                + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class UpnpError extends Exception {
        final int code;

        UpnpError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        DlnaRenderer renderer = new DlnaRenderer(options.getOrDefault("--name", "Stand-in renderer"),
                options.getOrDefault("--manufacturer", "Stand-in"),
                Integer.parseInt(options.getOrDefault("--max-age", "1800")))
                .start(Integer.parseInt(options.getOrDefault("--port", "0")));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> renderer.stop(true)));
        System.out.println("renderer " + renderer.udn + " at " + renderer.descriptionUrl());
    }
}
