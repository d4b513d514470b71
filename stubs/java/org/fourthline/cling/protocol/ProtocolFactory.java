/*
 * Replacement (written from its callers) of Cling's ProtocolFactory: what the control point does
 * with each SSDP datagram. An alive announcement or a search answer of an unknown device has its
 * description (LOCATION) read and the device added to the registry, with only the exclusive
 * service types kept; one of a known device renews it for CACHE-CONTROL max-age seconds; a
 * byebye removes it. Searches (M-SEARCH) are not answered: this process serves no devices.
 */
package org.fourthline.cling.protocol;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.registry.Registry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class ProtocolFactory {
    private static final Logger log = Logger.getLogger(ProtocolFactory.class.getName());
    private static final Pattern MAX_AGE = Pattern.compile("max-age\\s*=\\s*(\\d+)");

    protected final UpnpService upnpService;
    private final Set<String> retrieving = ConcurrentHashMap.newKeySet();

    public ProtocolFactory(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public void received(InetAddress sender, String datagram) {
        String[] lines = datagram.split("\r?\n");
        String start = lines[0].trim().toUpperCase(Locale.ROOT);
        boolean notify = start.startsWith("NOTIFY ");
        if (!notify && !start.matches("HTTP/1\\.\\d 200.*")) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
        }
        String usn = headers.get("USN");
        if (usn == null || !usn.startsWith("uuid:")) {
            return;
        }
        String udn = usn.split("::")[0];
        Registry registry = upnpService.getRegistry();
        if (notify && "ssdp:byebye".equalsIgnoreCase(headers.get("NTS"))) {
            registry.removeDevice(udn);
            return;
        }
        Matcher maxAge = MAX_AGE.matcher(String.valueOf(headers.get("CACHE-CONTROL")));
        int maxAgeSeconds = maxAge.find() ? Integer.parseInt(maxAge.group(1)) : 1800;
        String location = headers.get("LOCATION");
        if (registry.update(udn, maxAgeSeconds) || location == null || !retrieving.add(udn)) {
            return;
        }
        upnpService.getConfiguration().getAsyncProtocolExecutor().execute(() -> {
            try {
                retrieve(new RemoteDeviceIdentity(udn, maxAgeSeconds, new URL(location)));
            } catch (Exception e) {
                log.warning("description of " + udn + " at " + location + " not read: " + e);
            } finally {
                retrieving.remove(udn);
            }
        });
    }

    private void retrieve(RemoteDeviceIdentity identity) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) identity.getDescriptorURL().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        Element root;
        try (InputStream in = connection.getInputStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        String base = text(root, "URLBase");
        URL baseUrl = base == null ? identity.getDescriptorURL() : new URL(base);
        Element device = child(root, "device");
        if (device == null || !identity.getUdn().equals(text(device, "UDN"))) {
            throw new IllegalArgumentException("no device " + identity.getUdn() + " in the description");
        }
        ServiceType[] exclusive = upnpService.getConfiguration().getExclusiveServiceTypes();
        List<Service> services = new ArrayList<>();
        Element serviceList = child(device, "serviceList");
        for (Node n = serviceList == null ? null : serviceList.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"service".equals(n.getNodeName())) {
                continue;
            }
            ServiceType type = ServiceType.valueOf(text((Element) n, "serviceType"));
            boolean kept = exclusive.length == 0;
            for (ServiceType wanted : exclusive) {
                kept |= type.implementsVersion(wanted);
            }
            if (kept) {
                String control = text((Element) n, "controlURL");
                services.add(new Service(type, text((Element) n, "serviceId"), control == null ? null : new URL(baseUrl, control)));
            }
        }
        RemoteDevice described = new RemoteDevice(identity, DeviceType.valueOf(text(device, "deviceType")),
                new DeviceDetails(text(device, "friendlyName"), new ManufacturerDetails(text(device, "manufacturer"))),
                services);
        Registry registry = upnpService.getRegistry();
        registry.notifyDiscoveryStart(described);
        if (described.isFullyHydrated()) {
            registry.addDevice(described);
        } else {
            registry.notifyDiscoveryFailure(described, new IllegalArgumentException("a service has no control URL"));
        }
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }
}
