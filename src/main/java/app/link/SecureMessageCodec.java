/*
 * Holds the AES keys, IV and verification string that a completed handshake fills in, and uses
 * them to frame and encrypt outgoing buffers and to decrypt incoming ones. Subclasses set the
 * protected fields, which stay null until then.
 */
package app.link;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.net.conn.AppThreads;

public abstract class SecureMessageCodec {

    protected SecretKeySpec encodeKey;

    protected SecretKeySpec decodeKey;

    protected IvParameterSpec ivSpec;

    protected byte[] verificationString;

    /**
     * Reads byteCount bytes from the current position of buffer, decrypts them with decodeKey, and
     * returns a new buffer flipped and ready for reading.
     */
    public ByteBuffer decrypt(ByteBuffer buffer, int byteCount) {
        byte[] cipherText = new byte[byteCount];
        buffer.get(cipherText, 0, byteCount);
        byte[] data = AesCrypto.decrypt(decodeKey, ivSpec, cipherText);
        ByteBuffer byteBuffer = AppThreads.getLogger()
                .obtain(byteCount);
        byteBuffer.put(data, 0, byteCount);
        ((Buffer) byteBuffer).flip();
        return byteBuffer;
    }

    public ByteBuffer encrypt(ByteBuffer buffer, int size) {
        // round the payload length up to a multiple of the 16-byte block size
        int N = ((size & 0b1111) == 0 ? 0 : 16) + (size >> 4) * 16;
        // Worked sizes: size 20 gives 16 + 1*16 = 32, size 32 gives 0 + 2*16 = 32, and size 0
        // gives 0. The frame is one marker byte, a two-byte length N and then N cipher bytes,
        // hence N + 3.
        ByteBuffer byteBuffer = AppThreads.getLogger()
                .obtain(N + 3);
        byteBuffer.put((byte) 0x32);
        byteBuffer.putShort((short) N);
        byte[] cipherText = new byte[N];
        // cipherText is new, so cipherText[0] is 0 and the size payload bytes land at its start;
        // bytes from size up to N stay zero.
        buffer.get(cipherText, cipherText[0], size);
        byte[] data = AesCrypto.encrypt(encodeKey, ivSpec, cipherText);
        byteBuffer.put(data, 0, N);
        ((Buffer) byteBuffer).flip();
        // The input buffer is handed back here, so callers must not use it after encrypt returns.
        AppThreads.getLogger()
                .release(buffer);
        return byteBuffer;
    }

    public byte[] getVerificationString() {
        return verificationString;
    }

    public SecretKeySpec getDecodeKey() {
        return decodeKey;
    }

    public SecretKeySpec getEncodeKey() {
        return encodeKey;
    }
}
