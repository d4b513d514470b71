/*
 * Replacement (written from its callers) of Cling's DIDLObject: what DIDL-Lite items and containers
 * share (id, parent id, title, creator, restricted, write status, upnp:class, resources).
 */
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DIDLObject {
    private final String clazz;
    private String id;
    private String parentID;
    private String title;
    private String creator;
    private boolean restricted = true;
    private WriteStatus writeStatus;
    private final List<Res> resources = new ArrayList<>();

    protected DIDLObject(String clazz, String id, String parentID, String title, String creator, Res... resources) {
        this.clazz = clazz;
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        for (Res res : resources) {
            if (res != null) {
                this.resources.add(res);
            }
        }
    }

    /** The upnp:class, e.g. "object.item.videoItem". */
    public String getClazz() {
        return clazz;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public WriteStatus getWriteStatus() {
        return writeStatus;
    }

    public void setWriteStatus(WriteStatus writeStatus) {
        this.writeStatus = writeStatus;
    }

    public List<Res> getResources() {
        return resources;
    }
}
