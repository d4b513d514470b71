/*
 * Replacement (written from its callers) of Cling's ActionCallback: posts the invocation to its
 * service's control URL as a SOAP request, reads the answer's output arguments and calls success,
 * or failure with the UPnP error (errorCode, errorDescription) or the transport error.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public abstract class ActionCallback implements Runnable {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    @Override
    public void run() {
        String serviceType = actionInvocation.getService().getServiceType().toString();
        String action = actionInvocation.getActionName();
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"").append(SOAP_NS)
                .append("\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(action).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (Map.Entry<String, String> argument : actionInvocation.getInput().entrySet()) {
            body.append('<').append(argument.getKey()).append('>').append(escape(argument.getValue()))
                    .append("</").append(argument.getKey()).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        int status = 0;
        String statusMessage = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) actionInvocation.getService().getControlURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            statusMessage = connection.getResponseMessage();
            Element answer = null;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    NodeList bodies = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP_NS, "Body");
                    answer = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
                }
            }
            if (status == HttpURLConnection.HTTP_OK && answer != null && !"Fault".equals(answer.getLocalName())) {
                for (Node n = answer.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        actionInvocation.setOutput(n.getLocalName(), n.getTextContent());
                    }
                }
                success(actionInvocation);
            } else {
                failure(actionInvocation, new UpnpResponse(status, statusMessage), "Error: " + action + " failed: "
                        + find(answer, "errorDescription") + " (" + find(answer, "errorCode") + ")");
            }
        } catch (Exception e) {
            failure(actionInvocation, status == 0 ? null : new UpnpResponse(status, statusMessage),
                    "Error: " + action + " failed: " + e);
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String find(Element parent, String name) {
        NodeList found = parent == null ? null : parent.getElementsByTagNameNS("*", name);
        return found == null || found.getLength() == 0 ? null : found.item(0).getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
