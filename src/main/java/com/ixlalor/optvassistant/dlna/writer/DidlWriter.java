package com.ixlalor.optvassistant.dlna.writer;

import com.ixlalor.optvassistant.dlna.entry.MediaEntry;

import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;

/**
 * Writes a media entry as the DIDL-Lite document that goes with its URI to a renderer
 * (SetAVTransportURI's CurrentURIMetaData).
 */
public class DidlWriter {

    /**
     * One container or item per document, whichever the entry holds.
     */
    public String write(MediaEntry entry) throws Exception {
        DIDLContent content = new DIDLContent();
        if (entry.getContainer() != null) {
            content.addContainer(entry.getContainer());
        } else {
            content.addItem(entry.getItem());
        }
        return new DIDLParser().generate(content);
    }
}
