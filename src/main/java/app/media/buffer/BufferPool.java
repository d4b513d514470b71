package app.media.buffer;

import java.nio.ByteBuffer;

/**
 * Source of the byte buffers that codecs fill and transports drain. A buffer handed to release must
 * not be used afterwards.
 */
public interface BufferPool {

    /**
     * Returns a cleared buffer whose limit is size.
     */
    ByteBuffer obtain(int size);

    void release(ByteBuffer buffer);
}
