/*
 * Immutable Glide cache key made of a content URI plus a width and height, used by
 * ThumbnailFetcher. Equality, hash and the disk-cache digest all use the same three values, so the
 * same URI at two sizes is cached as two separate entries.
 */
package com.ixlalor.optvassistant.utils.thumbnail;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

public class ThumbnailKey implements Key {

    private final String uri;

    private final int width;

    private final int height;

    public ThumbnailKey(String uri, int width, int height) {
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        // The bytes are the uri and the size, e.g. "content://media/7_200x200".
        digest.update((uri + "_" + width + "x" + height).getBytes(StandardCharsets.UTF_8));
    }

    public String getUri() {
        return uri;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Two keys match only when uri, width and height all match. A null uri equals only another
     * null uri.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || ThumbnailKey.class != obj.getClass()) {
            return false;
        }

        ThumbnailKey key = (ThumbnailKey) obj;
        return Objects.equals(this.uri, key.uri) &&
                Objects.equals(this.width, key.width) &&
                Objects.equals(this.height, key.height);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, width, height);
    }
}
