/*
 * Replacement (written from its callers) of Cling's DIDLParser, generating side only: writes
 * DIDL-Lite XML (dc:title, dc:creator, upnp:class, upnp:writeStatus, dc:description and res with protocolInfo,
 * size, duration and resolution) for the containers and items of a DIDLContent.
 */
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;

public class DIDLParser {

    public String generate(DIDLContent content) throws Exception {
        StringBuilder xml = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (Container container : content.getContainers()) {
            xml.append("<container");
            attributes(xml, container);
            attribute(xml, "searchable", container.isSearchable() ? "1" : "0");
            attribute(xml, "childCount", container.getChildCount());
            xml.append('>');
            properties(xml, container);
            xml.append("</container>");
        }
        for (Item item : content.getItems()) {
            xml.append("<item");
            attributes(xml, item);
            xml.append('>');
            properties(xml, item);
            xml.append("</item>");
        }
        return xml.append("</DIDL-Lite>").toString();
    }

    private static void attributes(StringBuilder xml, DIDLObject object) {
        if (object.getId() == null || object.getParentID() == null || object.getTitle() == null) {
            throw new IllegalArgumentException("a DIDL object needs id, parentID and title");
        }
        attribute(xml, "id", object.getId());
        attribute(xml, "parentID", object.getParentID());
        attribute(xml, "restricted", object.isRestricted() ? "1" : "0");
    }

    private static void properties(StringBuilder xml, DIDLObject object) {
        element(xml, "dc:title", object.getTitle());
        element(xml, "dc:creator", object.getCreator());
        element(xml, "upnp:class", object.getClazz());
        element(xml, "upnp:writeStatus", object.getWriteStatus() == null ? null : object.getWriteStatus().name());
        if (object instanceof VideoItem) {
            element(xml, "dc:description", ((VideoItem) object).getDescription());
        }
        for (Res res : object.getResources()) {
            xml.append("<res");
            attribute(xml, "protocolInfo", res.getProtocolInfo());
            attribute(xml, "size", res.getSize());
            attribute(xml, "duration", res.getDuration());
            attribute(xml, "resolution", res.getResolution());
            xml.append('>').append(escape(res.getValue())).append("</res>");
        }
    }

    private static void attribute(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
        }
    }

    private static void element(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
