/*
 * Holds one local video's metadata, set in the constructor, with only name and path changeable
 * afterwards. Identity rests on the file path alone: equals and hashCode read only path. Two
 * instances with different ids but the same path therefore count as the same video, and two with
 * null paths are equal. It is Serializable, so it can be passed between components as a whole.
 */
package com.ixlalor.optvassistant.localvideo;

import java.io.Serializable;

public class LocalVideo implements Serializable {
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

    public LocalVideo(String id, String name, String title, String creator,
                      long size, long duration, String resolution,
                      String description, String mimeType, String path,
                      String thumbPath, long date, String contentUri) {
        super();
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

    public String getCreator() {
        return creator;
    }

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // LocalVideo, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LocalVideo localVideo = (LocalVideo) obj;
        // Null-safe path comparison: equal when both paths are null, or when both are non-null and
        // equal by String.equals; no other field is compared.
        if (path != null ? !path.equals(localVideo.path)
                : localVideo.path != null) {
            return false;
        }
        return true;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only path, with 0 for a null path, so equal videos share a
        // hash code.
        return path != null ? path.hashCode() : 0;
    }

    public String getPath() {
        return path;
    }

    public String getResolution() {
        return resolution;
    }

    public long getSize() {
        return size;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Changing path changes equality and hash code, so a video held in a HashSet or used as a
     * HashMap key is no longer found after this call.
     */
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "LocalVideo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", creator='" + creator + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", resolution='" + resolution + '\'' +
                ", description='" + description + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", path='" + path + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", contentUri='" + contentUri + '\'' +
                ", date=" + date +
                '}';
    }
}
