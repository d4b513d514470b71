package app.codec;

import java.nio.ByteBuffer;

import app.link.SecureMessageCodec;

/**
 * Turns one channel's packets into bytes and back. encode returns a pooled buffer ready to write;
 * decode reads one packet from the buffer and leaves its position after it.
 */
public interface Codec<T> {

    T decode(ByteBuffer buffer);

    ByteBuffer encode(T packet);

    /**
     * The handshake whose keys seal this channel's packets from now on.
     */
    void setTransport(SecureMessageCodec transport);
}
