package app.link;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC without padding for the control envelope; SecureMessageCodec pads each message to whole
 * 16-byte blocks itself.
 */
public final class AesCrypto {

    private static final String TRANSFORMATION = "AES/CBC/NoPadding";

    private AesCrypto() {
    }

    public static SecretKeySpec createKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

    public static IvParameterSpec createIvSpec(byte[] iv) {
        return new IvParameterSpec(iv);
    }

    public static byte[] encrypt(SecretKeySpec key, IvParameterSpec iv, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] decrypt(SecretKeySpec key, IvParameterSpec iv, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] run(int mode, SecretKeySpec key, IvParameterSpec iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, iv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed", e);
        }
    }
}
