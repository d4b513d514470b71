/*
 * Builds and queries a byte-array Bloom filter over fixed-length keys. Each key, optionally
 * followed by a salt, is hashed with SHA-256, and the first eight big-endian 32-bit words of the
 * digest each pick one bit modulo the filter's bit count. buildFilter sets those bits for every
 * key, and mightContain reports the list position of the first key whose eight bits are all set.
 * buildFilter hashes the bare key, which is the same input mightContain forms when its salt is
 * null.
 */
package com.heytap.accessory.fastpaircore.utils;

import com.heytap.accessory.fastpaircore.exception.FilterException;
import com.heytap.accessory.fastpaircore.log.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

public final class BloomFilter {
    /**
     * Returns the list index of the first key whose eight bits are all set, or -1 when the list is
     * empty or nothing matches. Null keys and keys of the wrong length are logged and skipped, but
     * they still advance the index, so the result is a position in the caller's list.
     */
    public static int mightContain(List<byte[]> keys, int keyLength, byte[] filter, byte[] salt) {
        int filterLength = filter.length;
        byte[] keyWithSalt;
        if (salt == null) {
            keyWithSalt = new byte[keyLength];
        } else {
            int saltLength = salt.length;
            keyWithSalt = new byte[keyLength + saltLength];
            // The salt is written once, after the key slot. Each key then overwrites only the
            // first keyLength bytes, so one buffer holds key followed by salt for every key.
            ByteArrayUtils2.arrayCopy(salt, 0, keyWithSalt, keyLength, saltLength);
        }

        int hashCount = 8;
        if (keys.isEmpty()) {
            Logger2.warn("FilterHelper", ", from cache is empty.");
            return -1;
        } else {
            Iterator iterator = keys.iterator();

            int index;
            byte[] key;
            for(index = -1; iterator.hasNext(); ) {
                ++index;
                key = (byte[])iterator.next();
                if (key != null && key.length == keyLength) {
                    ByteArrayUtils2.arrayCopy(key, 0, keyWithSalt, 0, keyLength);
                    byte[] hash = sha256(keyWithSalt);
                    if (hash != null) {
                        boolean matched = true;

                        // Each 4-byte word of the SHA-256 hash selects one bit of the filter.
                        for(int round = 0; round < hashCount; ++round) {
                            int offset = round << 2;
                            int word = ((hash[offset] & 255) << 24 | (hash[offset + 1] & 255) << 16 | (hash[offset + 2] & 255) << 8) | hash[offset + 3] & 255;
                            // The mask reads the word as unsigned, so the remainder is never
                            // negative. For example, an all-ones word gives 4294967295, and with a
                            // 15-byte (120-bit) filter that selects bit 4294967295 % 120 = 15. A
                            // zero-length filter makes the modulus zero and throws
                            // ArithmeticException.
                            int bit = (int)(((long)word & 4294967295L) % (long)(filterLength * 8));
                            byte filterByte = filter[bit / 8];
                            // Bits are numbered from the least significant end of each byte, so
                            // bit 15 tests mask 0x80 of filter[1].
                            boolean isSet = ((1 << bit % 8) & filterByte) != 0;
                            if (!isSet) {
                                matched = false;
                                break;
                            }
                        }

                        if (matched) {
                            return index;
                        }
                    }
                } else {
                    StringBuilder message = (new StringBuilder()).append("filter key length is error: ");
                    Logger2.warn("FilterHelper", message.append(key == null ? 0 : key.length).append(". It should be ").append(keyLength).toString());
                }
            }

            return -1;
        }
    }

    public static byte[] buildFilter(List<byte[]> keys, int keyLength) throws FilterException {
        // No salt is appended here, so the hashed input is exactly the key bytes.
        byte[] keyWithSalt = new byte[0 + keyLength];
        int filterLength = keys.size();
        double sizeFactor = 1.2D;
        // The filter size is 1.2 bytes per key plus 3, truncated. For example, 10 keys give 15
        // bytes (120 bits), and an empty list gives a 3-byte filter with no bits set.
        filterLength = (int)((double)filterLength * sizeFactor + 3.0D);
        byte[] filter = new byte[filterLength];
        Iterator iterator = keys.iterator();

        while(true) {
            while(iterator.hasNext()) {
                byte[] key = (byte[])iterator.next();
                // Unlike mightContain, a null, empty or wrong-length key aborts the whole build
                // with FilterException instead of being skipped.
                if (key == null || key.length == 0) {
                    throw new FilterException("filter key is null");
                }

                if (key.length != keyLength) {
                    throw new FilterException("filter key len err: " + key.length + ". It should be " + keyLength);
                }

                ByteArrayUtils2.arrayCopy(key, 0, keyWithSalt, 0, keyLength);
                StringBuilder message = new StringBuilder();
                Logger2.debug("FilterHelper", message.append("keyAppendSalt length: ").append(keyWithSalt.length).toString());
                byte[] hash = sha256(keyWithSalt);
                if (hash == null) {
                    throw new FilterException("sha null");
                }

                // Each 4-byte word of the SHA-256 hash selects one bit of the filter to set.
                for(int round = 0; round < 8; ++round) {
                    int offset = round << 2;
                    int word = ((hash[offset] & 255) << 24 | (hash[offset + 1] & 255) << 16 | (hash[offset + 2] & 255) << 8) | hash[offset + 3] & 255;
                    int bit = (int)(((long)word & 4294967295L) % (long)(filterLength * 8));
                    int byteIndex = bit / 8;
                    filter[byteIndex] = (byte)(filter[byteIndex] | (byte)(1 << bit % 8));
                }
            }

            return filter;
        }
    }

    /**
     * Returns the 32-byte digest, which the callers read as eight 4-byte words. Returns null only
     * when the platform offers no SHA-256.
     */
    private static byte[] sha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
