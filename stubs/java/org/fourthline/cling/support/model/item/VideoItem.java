/*
 * Replacement (written from its callers) of Cling's VideoItem: a DIDL-Lite item of upnp:class
 * object.item.videoItem, with a dc:description.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

public class VideoItem extends Item {
    private String description;

    public VideoItem(String id, String parentID, String title, String creator, Res... resources) {
        super("object.item.videoItem", id, parentID, title, creator, resources);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
