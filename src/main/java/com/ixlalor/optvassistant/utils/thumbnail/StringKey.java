/*
 * Glide cache key wrapping one mutable string, which RemoteBitmapFetcher passes to TvApiClient.
 * Equality, hash and the disk-cache digest all depend only on that string.
 */
package com.ixlalor.optvassistant.utils.thumbnail;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

public class StringKey implements Key {
    private String key;

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        // The bytes are the key string itself. A null key is written as "null".
        digest.update(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
    }

    public String getKey() {
        return key;
    }

    /**
     * Changing the string after the key has been handed to Glide changes its hash and equality, so
     * the string should be set before use.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || StringKey.class != obj.getClass()) {
            return false;
        }
        StringKey stringKey = (StringKey) obj;
        return Objects.equals(this.key, stringKey.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }
}
