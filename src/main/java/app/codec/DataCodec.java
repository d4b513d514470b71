package app.codec;

import java.nio.ByteBuffer;

import app.link.SecureMessageCodec;
import app.media.buffer.AesCipher;
import app.media.buffer.Logger2;
import app.message.MediaPacket;
import app.message.NalPacket;
import app.net.conn.AppThreads;

/**
 * Video packets on the wire, in PacketCodec's framing:
 * [int length][media type][frame type][long timestamp][int flags][payload], where length counts
 * everything after itself and the payload is sealed by the session's AesCipher with
 * (timestamp, flags) as its nonce. decode expects the length already read and the buffer limited
 * to the packet.
 */
public class DataCodec implements Codec<NalPacket> {

    private static final int HEADER = 14;

    private AesCipher cipher;

    public void setCipher(AesCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public void setTransport(SecureMessageCodec transport) {
    }

    /**
     * Always consumes the packet; returns null for one of an unknown type.
     */
    @Override
    public NalPacket decode(ByteBuffer buffer) {
        if (buffer.remaining() < HEADER) {
            buffer.position(buffer.limit());
            return null;
        }
        MediaPacket.MediaType2 mediaType = MediaPacket.MediaType2.fromValue(buffer.get());
        NalPacket.NalFrameType frameType = NalPacket.NalFrameType.fromValue(buffer.get());
        long timestamp = buffer.getLong();
        int flags = buffer.getInt();
        byte[] payload = new byte[buffer.remaining()];
        buffer.get(payload);
        if (frameType == null) {
            Logger2.logError("ars", "unknown video frame type, flags=" + flags);
            return null;
        }
        if (cipher != null) {
            payload = cipher.decrypt(payload, nonce(timestamp, flags));
        }
        ByteBuffer data = AppThreads.getLogger().obtain(payload.length);
        data.put(payload);
        data.flip();
        return new NalPacket(mediaType, frameType, timestamp, flags, data);
    }

    @Override
    public ByteBuffer encode(NalPacket packet) {
        ByteBuffer src = packet.getData().duplicate();
        byte[] payload = new byte[src.remaining()];
        src.get(payload);
        if (cipher != null) {
            payload = cipher.encrypt(payload, nonce(packet.getTimestamp(), packet.getFlags()));
        }
        ByteBuffer out = AppThreads.getLogger().obtain(4 + HEADER + payload.length);
        out.putInt(HEADER + payload.length);
        out.put(packet.mediaType.getValue());
        out.put(packet.getFrameType().getValue());
        out.putLong(packet.getTimestamp());
        out.putInt(packet.getFlags());
        out.put(payload);
        out.flip();
        return out;
    }

    private static long nonce(long timestamp, int flags) {
        return (timestamp << 32) ^ (flags & 0xFFFFFFFFL);
    }
}
