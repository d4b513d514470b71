package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import app.media.buffer.AesCipher;
import app.message.MediaPacket;
import app.message.NalPacket;
import app.net.conn.AppThreads;

@RunWith(RobolectricTestRunner.class)
public class DataCodecTest {

    @Before
    public void pool() {
        AppThreads.init();
    }

    @Test
    public void videoPacketIsFramedAndSealed() {
        SecretKeySpec a = new SecretKeySpec(new byte[16], "AES");
        SecretKeySpec b = new SecretKeySpec(new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "AES");
        byte[] secret = new byte[16];
        DataCodec source = new DataCodec();
        source.setCipher(new AesCipher(a, b, secret));
        DataCodec sink = new DataCodec();
        sink.setCipher(new AesCipher(b, a, secret));
        byte[] frame = {0, 0, 0, 1, 0x26, 1, 9, 9, 9};

        ByteBuffer wire = source.encode(new NalPacket(MediaPacket.MediaType2.VIDEO, NalPacket.NalFrameType.KEY_FRAME,
                33_000L, 7, ByteBuffer.wrap(frame)));
        assertEquals(4 + 14 + frame.length, wire.remaining());
        assertEquals(14 + frame.length, wire.getInt());
        assertEquals(1, wire.get(wire.position()));
        assertEquals(1, wire.get(wire.position() + 1));
        assertEquals(33_000L, wire.getLong(wire.position() + 2));
        assertEquals(7, wire.getInt(wire.position() + 10));
        byte[] sealed = Arrays.copyOfRange(wire.array(), wire.position() + 14, wire.limit());
        assertFalse(Arrays.equals(frame, sealed));

        NalPacket back = sink.decode(wire);
        assertEquals(NalPacket.NalFrameType.KEY_FRAME, back.getFrameType());
        byte[] data = new byte[back.getData().remaining()];
        back.getData().get(data);
        assertArrayEquals(frame, data);
    }

    @Test
    public void unknownFrameTypeIsSkippedWhole() {
        ByteBuffer packet = ByteBuffer.wrap(new byte[]{1, 0x7f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 5, 5});
        assertNull(new DataCodec().decode(packet));
        assertEquals(0, packet.remaining());
    }
}
