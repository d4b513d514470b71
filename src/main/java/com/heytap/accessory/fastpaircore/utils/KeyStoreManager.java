package com.heytap.accessory.fastpaircore.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The secret keys that protect the stored pairing data live in the Android key store under fixed
 * aliases; each is made on first use. "ksc_key_alias" is an AES-CBC key, "aes_ctr_key_alias" an
 * AES-CTR key, and HMAC keys are HmacSHA256.
 */
public final class KeyStoreManager {
    private static final String PROVIDER = "AndroidKeyStore";
    private static final KeyStoreManager INSTANCE = new KeyStoreManager();

    private KeyStoreManager() {
    }

    public static KeyStoreManager getInstance() {
        return INSTANCE;
    }

    private static SecretKey load(String alias) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        keyStore.load(null);
        try {
            Key key = keyStore.getKey(alias, null);
            return key instanceof SecretKey ? (SecretKey) key : null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static synchronized SecretKey getAesKey(String alias) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        SecretKey key = load(alias);
        if (key != null) {
            return key;
        }
        String blockMode = "ksc_key_alias".equals(alias) ? KeyProperties.BLOCK_MODE_CBC : KeyProperties.BLOCK_MODE_CTR;
        try {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(blockMode)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
    }

    public static synchronized SecretKey getHmacKey(String alias) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        SecretKey key = load(alias);
        if (key != null) {
            return key;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, PROVIDER);
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN).build());
            return generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
    }
}
