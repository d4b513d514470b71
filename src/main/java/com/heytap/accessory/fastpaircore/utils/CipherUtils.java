/*
 * Wraps AES and HMAC-SHA256 around secret keys fetched from KeyStoreManager by fixed aliases.
 * encrypt gets an AES/CTR/NoPadding cipher in encrypt mode, lets the provider generate the IV, and
 * returns that IV as hex together with the ciphertext. decrypt takes the same hex IV and
 * ciphertext and rebuilds a decrypt-mode cipher with them, so callers must keep the two together.
 * getSecretKey chooses the keystore alias from the transformation name. Failures are logged and
 * turned into null or Optional.empty rather than thrown.
 */
package com.heytap.accessory.fastpaircore.utils;

import android.util.Pair;

import com.heytap.accessory.fastpaircore.log.Logger2;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class CipherUtils {
    /**
     * Returns a pair of (hex IV, initialised cipher), or null when the cipher, key or IV cannot be
     * obtained. The IV is read back from the cipher's parameters after init, because no IV is
     * supplied here.
     */
    public static Pair<String, Cipher> getEncryptCipher(String algorithm) {
        StringBuilder message = (new StringBuilder()).append("getEncryptCipher algorithm: ");
        String text = String.valueOf(algorithm);
        message.append(text);
        Logger2.info("CipherUtils - kscTrack", message.toString());
        String tag = "CipherUtils - kscTrack - kscTrack";
        SecretKey key;
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(algorithm);
            key = getSecretKey(algorithm);
        } catch (Exception e) {
            e.printStackTrace();
            key = null;
        }

        if (cipher != null && key != null) {
            String iv;
            try {
                // Mode 1 is Cipher.ENCRYPT_MODE. Initialising without parameters lets the provider
                // generate the IV.
                cipher.init(1, key);
                AlgorithmParameters parameters = cipher.getParameters();
                IvParameterSpec ivSpec = parameters.getParameterSpec(IvParameterSpec.class);
                iv = HexUtils.bytesToHex(ivSpec.getIV());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            message = (new StringBuilder()).append("getEncryptCipher, iv is ");
            text = String.valueOf(iv);
            message.append(text);
            Logger2.debug(tag, message.toString());
            return new Pair<>(iv, cipher);
        } else {
            message = (new StringBuilder()).append("getEncryptCipher, cipher is null or secretKey is null. return. algorithm: ");
            text = String.valueOf(algorithm);
            message.append(text);
            Logger2.error(tag, message.toString());
            return null;
        }
    }

    /**
     * Both the hex IV and the data must be non-empty. The IV must be the one encrypt returned for
     * this ciphertext, because CTR decryption with a different IV yields different bytes without
     * raising an error.
     */
    public static Optional<byte[]> decrypt(String iv, byte[] data) {
        if (ByteArrayUtils2.isEmpty(iv)) {
            return Optional.empty();
        } else if (ByteArrayUtils.isEmpty(data)) {
            return Optional.empty();
        } else {
            try {
                Cipher cipher = getDecryptCipher(iv, "AES/CTR/NoPadding");
                if (cipher == null) {
                    Logger2.error("CipherUtils - kscTrack", "init cipher failed in decrypt");
                    return Optional.empty();
                }

                byte[] plain = cipher.doFinal(data);
                return Optional.ofNullable(plain);
            } catch (Exception e) {
                Logger2.logException("CipherUtils - kscTrack", "decrypt failed.", e);
                return Optional.empty();
            }
        }
    }

    /**
     * Returns a pair of (hex IV, ciphertext) on success. In CTR mode with NoPadding the ciphertext
     * is the same length as the input, so 5 bytes in gives 5 bytes out.
     */
    public static Optional<Pair<String, byte[]>> encrypt(byte[] data) {
        if (ByteArrayUtils.isEmpty(data)) {
            return Optional.empty();
        } else {
            try {
                Pair<String, Cipher> pair = getEncryptCipher("AES/CTR/NoPadding");
                if (pair != null) {
                    Cipher cipher = pair.second;
                    if (cipher != null) {
                        String iv = pair.first;
                        byte[] encrypted = cipher.doFinal(data);
                        return Optional.of(new Pair<>(iv, encrypted));
                    }
                }

                Logger2.error("CipherUtils - kscTrack", "init cipher failed in encrypt");
                return Optional.empty();
            } catch (Exception e) {
                Logger2.logException("CipherUtils - kscTrack", "encrypt failed.", e);
                return Optional.empty();
            }
        }
    }

    /**
     * Returns a decrypt-mode cipher for the given hex IV, or null on an empty IV, a missing cipher
     * or key, or an init failure.
     */
    public static Cipher getDecryptCipher(String iv, String algorithm) {
        if (ByteArrayUtils2.isEmpty(iv)) {
            Logger2.error("CipherUtils - kscTrack", "iv can't be empty. return.");
            return null;
        } else {
            SecretKey key;
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(algorithm);
                key = getSecretKey(algorithm);
            } catch (Exception e) {
                e.printStackTrace();
                key = null;
            }

            if (cipher != null && key != null) {
                byte[] ivBytes = HexUtils.hexToBytes(iv);
                IvParameterSpec ivSpec = EcdhCrypto.createIvParameterSpec(ivBytes);

                try {
                    // Mode 2 is Cipher.DECRYPT_MODE. The IV must be passed explicitly here,
                    // because decryption has to reuse the IV that encryption produced.
                    cipher.init(2, key, ivSpec);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                return cipher;
            } else {
                StringBuilder message = (new StringBuilder()).append("getEncryptCipher, cipher is null or secretKey is null. return. algorithm: ");
                message.append(String.valueOf(algorithm));
                Logger2.error("CipherUtils - kscTrack - kscTrack", message.toString());
                return null;
            }
        }
    }

    /**
     * Uses its own keystore alias, separate from the AES keys. Any failure is logged and returned
     * as an empty Optional.
     */
    public static Optional<byte[]> hmacSha256(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            KeyStoreManager.getInstance();
            String alias = "hmac_sha_256_key_alias";
            SecretKey key = KeyStoreManager.getHmacKey(alias);
            mac.init(key);
            byte[] result = mac.doFinal(data);
            return Optional.ofNullable(result);
        } catch (Exception e) {
            Logger2.logException("CipherUtils - kscTrack", "hmac sha256 failed.", e);
            return Optional.empty();
        }
    }

    /**
     * Only AES/CBC/NoPadding and AES/CTR/NoPadding map to aliases. Any other algorithm leaves the
     * alias null when it is passed to KeyStoreManager.
     */
    private static SecretKey getSecretKey(String algorithm) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        String alias = null;
        if ("AES/CBC/NoPadding".equals(algorithm)) {
            alias = "ksc_key_alias";
        } else if ("AES/CTR/NoPadding".equals(algorithm)) {
            alias = "aes_ctr_key_alias";
        }

        KeyStoreManager.getInstance();
        return KeyStoreManager.getAesKey(alias);
    }
}
