/*
 * Groups images under one folder path and name, with a cover image; equality and hash use only the
 * path, and a folder with a null path equals only another folder with a null path.
 */
package com.ixlalor.optvassistant.selector.model;

import java.io.Serializable;
import java.util.List;

public class ImageFolder implements Serializable {

    public String path;
    public String name;
    public List<Image2> images;
    public Image2 cover;


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || ImageFolder.class != o.getClass()) {
            return false;
        }

        ImageFolder other = (ImageFolder)o;
        boolean pathEqual;
        pathEqual = this.path != null ? this.path.equals(other.path):other.path == null;

        return pathEqual;
    }

    @Override
    public int hashCode() {
       return this. path != null ? this.path.hashCode() : 0;
    }
}
