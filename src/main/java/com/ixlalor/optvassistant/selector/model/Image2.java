/*
 * Holds one image's file path, name, time, size and content uri path, and is Serializable so it
 * can be passed whole. Equality and hash use the file path only, which list lookups such as
 * contains and indexOf rely on.
 */
package com.ixlalor.optvassistant.selector.model;

import java.io.Serializable;

public class Image2 implements Serializable {

    public String path;
    public String name;
    public long time;
    public long size;
    public String uriPath;

    public Image2(String path, String name, long time, long size, String uriPath) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.size = size;
        this.uriPath = uriPath;
    }

    public String getUriPath() {
        return uriPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || Image2.class != o.getClass()) {
            return false;
        }

        Image2 other = (Image2)o;
        boolean pathEqual;
        // Two images with null paths count as equal; name, time, size and uriPath play no part.
        pathEqual = this.path != null ? this.path.equals(other.path):other.path == null;

        return pathEqual;
    }


    @Override
    public int hashCode() {
        return  this.path != null ? this.path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Image{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", time=" + time +
                ", size=" + size +
                ", uriPath='" + uriPath + '\'' +
                '}';
    }
}
