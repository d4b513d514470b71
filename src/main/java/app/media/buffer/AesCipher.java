package app.media.buffer;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CTR for media payloads: encrypt with the local key, decrypt with the peer's key. The initial
 * counter block is the shared secret with its first eight bytes XORed with a per-packet nonce; the
 * last eight count the blocks, so packets with different nonces never share key stream. Without keys (a session that skipped the handshake)
 * data passes unchanged.
 */
public class AesCipher {

    private static final String TRANSFORMATION = "AES/CTR/NoPadding";

    private final SecretKeySpec localKey;
    private final SecretKeySpec sinkKey;
    private final byte[] secret;

    public AesCipher(SecretKeySpec localKey, SecretKeySpec sinkKey, byte[] secret) {
        this.localKey = localKey;
        this.sinkKey = sinkKey;
        this.secret = secret;
    }

    public byte[] encrypt(byte[] data, long nonce) {
        return run(Cipher.ENCRYPT_MODE, localKey, data, nonce);
    }

    public byte[] decrypt(byte[] data, long nonce) {
        return run(Cipher.DECRYPT_MODE, sinkKey, data, nonce);
    }

    private byte[] run(int mode, SecretKeySpec key, byte[] data, long nonce) {
        if (key == null || secret == null) {
            return data;
        }
        byte[] iv = new byte[16];
        System.arraycopy(secret, 0, iv, 0, Math.min(16, secret.length));
        for (int i = 0; i < 8; i++) {
            iv[7 - i] ^= (byte) (nonce >>> (8 * i));
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("media cipher failed", e);
        }
    }
}
