/*
 * Carries one media file's metadata, set once through the constructor and read back through
 * getters for only some fields: name, path, size, date, thumbnail path and content uri. It is
 * Serializable so it can be passed whole.
 */
package com.ixlalor.optvassistant.selector.model;

import java.io.Serializable;

public class MediaItem implements Serializable {
    private String id;
    private String name;
    private String title;
    private String creator;
    private long size;
    private long duration;
    private String resolution;
    private String description;
    private String mimeType;
    private String path;
    private String thumbPath;
    private long date;
    private String contentUri;

    /**
     * Argument order matters because many arguments are Strings; path is the tenth argument and
     * thumbPath the eleventh, as AudioLoader passes them.
     */
    public MediaItem(String id, String name, String title, String creator, long size, long duration, String resolution, String description, String mimeType, String path, String thumbPath, long date, String contentUri) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.creator = creator;
        this.size = size;
        this.duration = duration;
        this.resolution = resolution;
        this.description = description;
        this.mimeType = mimeType;
        this.path = path;
        this.thumbPath = thumbPath;
        this.date = date;
        this.contentUri = contentUri;
    }

    public String getContentUri() {
        return contentUri;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || MediaItem.class != o.getClass()) {
            return false;
        }

        MediaItem other = (MediaItem)o;
        boolean pathEqual;
        // Equality follows the file path only, so two entries with the same path but different ids
        // are equal, and null paths equal each other.
        pathEqual = this.path != null ? this.path.equals(other.path):other.path == null;
        return pathEqual;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    @Override
    public int hashCode() {
        return  this.path != null ? this.path.hashCode() : 0;
    }
}
