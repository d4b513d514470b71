/*
 * Holds one encoded audio or video frame: a FrameType, a timestamp, int flags and a ByteBuffer of
 * data, with the media type inherited from MediaPacket. copyData returns an independent copy of
 * the bytes wrapped in FrameBuffer, so the copy can outlive or be read apart from the original
 * buffer.
 */
package app.message;

import java.nio.ByteBuffer;

/**
 * 表示一个音视频包
 */
public class EncodedFrame extends MediaPacket {

    public static class FrameBuffer {
        public ByteBuffer buffer;
    }

    public enum FrameType {
        FRAME((byte) 0),
        KEY_FRAME((byte) 0x01),
        CONFIG((byte) 0x02),
        END((byte) 0x04);

        private byte value;

        FrameType(byte value) {
            this.value = value;
        }

        /**
         * Matches the exact byte only, so a combined value such as 0x03 returns null.
         */
        public static FrameType fromValue(byte type) {
            for (FrameType t : FrameType.values()) {
                if (t.getValue() == type)
                    return t;
            }

            return null;
        }

        public byte getValue() {
            return value;
        }
    }

    private FrameType frameType;
    private long timestamp;
    private int flags;
    /**
     * Kept by reference as passed in; copyData moves its position.
     */
    private ByteBuffer data;

    public EncodedFrame() {
    }

    public ByteBuffer getData() {
        return data;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public int getFlags() {
        return flags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 从data复制一份新的bytebuffer
     * @return FrameBuffer
     */
    public FrameBuffer copyData() {
        // The relative put consumes this.data up to its limit, so a second call without rewinding
        // copies zero bytes. flip then makes the copy readable from index 0.
        FrameBuffer buf = new FrameBuffer();
        buf.buffer = ByteBuffer.allocate(this.data.remaining());
        buf.buffer.put(this.data);
        buf.buffer.flip();

        return buf;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Without an explicit media type, the frame is tagged AUDIO.
     */
    public EncodedFrame(FrameType frameType, long
            timestamp, int flags, ByteBuffer data) {
        this(MediaType2.AUDIO, frameType, timestamp, flags, data);
    }

    public EncodedFrame(MediaType2 mediaType,
                        FrameType frameType,
                        long timestamp,
                        int flags,
                        ByteBuffer data) {
        this.mediaType = mediaType;
        this.frameType = frameType;
        this.timestamp = timestamp;
        this.flags = flags;
        this.data = data;
    }
}
