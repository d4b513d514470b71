/*
 * Converts EncodedFrame objects to and from a byte layout of media type, frame type, an 8-byte
 * timestamp, a 4-byte int and the payload. encode adds a 4-byte length prefix, while decode
 * expects the buffer to be positioned at the media type byte.
 */
package app.codec;

import app.message.EncodedFrame;
import app.message.MediaPacket;
import app.net.conn.AppThreads;
import app.link.SecureMessageCodec;

import java.nio.ByteBuffer;

public class PacketCodec implements Codec<EncodedFrame> {
    @Override
    public EncodedFrame decode(ByteBuffer buffer) {
        MediaPacket.MediaType2 messageType = MediaPacket.MediaType2.fromValue(buffer.get());
        EncodedFrame.FrameType frameType = EncodedFrame.FrameType.fromValue(buffer.get());
        long timestamp = buffer.getLong();
        int index = buffer.getInt();
        // The payload is copied into a pooled buffer of exactly its size, and flip makes that
        // buffer readable from zero.
        ByteBuffer data = AppThreads.getLogger().obtain(buffer.remaining());
        data.put(buffer);
        data.flip();
        return new EncodedFrame(messageType, frameType, timestamp, index, data);
    }

    @Override
    public ByteBuffer encode(EncodedFrame frame) {
        // 14字节头：两个类型字节、时间戳、序号
        int length = frame.getData().remaining() + 14;
        // Four extra bytes hold the length prefix. For example, a 100-byte payload gives a length
        // of 114 and a 118-byte buffer.
        ByteBuffer buffer = AppThreads.getLogger().obtain(length + 4);
        buffer.putInt(length);
        buffer.put(frame.mediaType.getValue());
        buffer.put(frame.getFrameType().getValue());
        buffer.putLong(frame.getTimestamp());
        buffer.putInt(frame.getFlags());
        buffer.put(frame.getData());
        buffer.flip();
        return buffer;
    }

    @Override
    public void setTransport(SecureMessageCodec transport) {}
}
