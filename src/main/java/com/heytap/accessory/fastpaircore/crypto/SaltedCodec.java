/*
 * Builds and checks 6-byte salted tags: a 3-byte random salt followed by the first 3 bytes of
 * SHA-256 over salt plus value. A lazily created singleton owns the SecureRandom that supplies
 * salts. encrypt and wrap produce tags, and both verify methods re-hash using the salt held in the
 * tag itself before comparing the tail.
 */
package com.heytap.accessory.fastpaircore.crypto;

import com.heytap.accessory.fastpaircore.utils.ByteArrayUtils2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public class SaltedCodec {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile SaltedCodec instance;

    private SecureRandom random;

    private SaltedCodec() {
        random = new SecureRandom();
    }

    private byte[] newSalt() {
        byte[] salt = new byte[3];
        random.nextBytes(salt);
        return salt;
    }

    public static SaltedCodec getInstance() {
        if (instance == null) {
            synchronized (SaltedCodec.class) {
                if (instance == null) {
                    instance = new SaltedCodec();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first 3 bytes of the SHA-256 digest, or an empty array if SHA-256 is
     * unavailable; an empty result never equals a 3-byte tail in the verify methods.
     */
    public static byte[] sha256Checksum(byte[] value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(value);
            return Arrays.copyOfRange(hash, 0, 3);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    // Result: 3-byte random salt followed by the first 3 bytes of SHA-256(salt + value)
    public byte[] encrypt(byte[] value) {
        byte[] salt = newSalt();
        byte[] chunk = sha256Checksum(ByteArrayUtils2.concat(salt, value));
        return ByteArrayUtils2.concat(salt, chunk);
    }

    /**
     * Gives the same output as encrypt. Each call draws a fresh salt, so two calls on one value
     * give different tags.
     */
    public byte[] wrap(byte[] value) {
        byte[] salt = newSalt();
        byte[] chunk = sha256Checksum(ByteArrayUtils2.concat(salt, value));
        return ByteArrayUtils2.concat(salt, chunk);
    }

    /**
     * Needs both key and checksum to be exactly 6 bytes, otherwise returns false. Bytes 0-2 are
     * used as the salt, salt plus key is hashed, and the result is compared with bytes 3-5.
     */
    public boolean verifyChecksum(byte[] key, byte[] checksum) {
        if (checksum == null || checksum.length != 6 || key == null || key.length != 6) {
            return false;
        }

        byte[] chunk = sha256Checksum(ByteArrayUtils2.concat(Arrays.copyOfRange(checksum, 0, 3), key));
        return Arrays.equals(Arrays.copyOfRange(checksum, 3, 6), chunk);
    }

    /**
     * Same check as verifyChecksum, but the key may be any length, including empty; only a null
     * key is rejected.
     */
    public boolean verifyChecksumStrict(byte[] key, byte[] checksum) {
        if (checksum == null || checksum.length != 6 || key == null) {
            return false;
        }

        byte[] chunk = sha256Checksum(ByteArrayUtils2.concat(Arrays.copyOfRange(checksum, 0, 3), key));
        return Arrays.equals(Arrays.copyOfRange(checksum, 3, 6), chunk);
    }
}
