package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import app.link.AesCrypto;
import app.link.SecureMessageCodec;
import app.message.ControlMessage;
import app.message.ScreenPosition;
import app.message.StreamOptions;
import app.net.conn.AppThreads;

@RunWith(RobolectricTestRunner.class)
public class ControlCodecTest {

    private final ControlCodec codec = new ControlCodec();

    @Before
    public void pool() {
        AppThreads.init();
    }

    private static byte[] bytes(ByteBuffer bb) {
        byte[] out = new byte[bb.remaining()];
        bb.get(out);
        return out;
    }

    @Test
    public void touchTravelsInItsFixedLayout() {
        ControlMessage touch = ControlMessage.createScroll(0, -1L, new ScreenPosition(540, 1170, 1080, 2340), 1.0f, 0);
        byte[] wire = bytes(codec.encode(touch));
        assertArrayEquals(new byte[]{2, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1,
                0, 0, 2, 0x1c, 0, 0, 4, (byte) 0x92, 4, 0x38, 9, 0x24, 0x3f, (byte) 0x80, 0, 0, 0, 0, 0, 0}, wire);
        ControlMessage back = codec.decode(ByteBuffer.wrap(wire));
        assertEquals(touch.getPosition(), back.getPosition());
        assertEquals(-1L, back.getDuration());
    }

    @Test
    public void partOfAMessageWaitsForTheRest() {
        byte[] wire = bytes(codec.encode(ControlMessage.createPacket(55, 42L, new byte[]{1, 2}, new byte[]{3}, (byte) 1)));
        assertNull(codec.decode(ByteBuffer.wrap(wire, 0, wire.length - 1)));
        ControlMessage back = codec.decode(ByteBuffer.wrap(wire));
        assertEquals(42L, back.getTimestamp());
        assertArrayEquals(new byte[]{1, 2}, back.getData());
        assertArrayEquals(new byte[]{3}, back.getExtra());
        assertEquals(1, back.getFlag());
    }

    @Test
    public void sealedOnceTheKeysAreSet() {
        byte[] a = new byte[16];
        byte[] b = new byte[16];
        b[0] = 1;
        codec.setTransport(keys(a, b));
        ControlCodec peer = new ControlCodec();
        peer.setTransport(keys(b, a));
        StreamOptions options = new StreamOptions(StreamOptions.ControlSource.Android, StreamOptions.MirrorLevel.Device,
                StreamOptions.ResolutionLevel.LEVEL1, 1080, 2340, 1, 480, 4194304,
                Base64.encodeToString("{\"packageName\":\"p\",\"type\":\"t\"}".getBytes(), Base64.NO_WRAP));

        byte[] wire = bytes(codec.encode(ControlMessage.createStart(options)));
        assertEquals(0x32, wire[0]);
        int n = ((wire[1] & 0xFF) << 8) | (wire[2] & 0xFF);
        assertEquals(wire.length - 3, n);
        assertEquals(0, n % 16);
        assertEquals(options.toJson(), peer.decode(ByteBuffer.wrap(wire)).getOptions().toJson());

        ControlMessage unopened = new ControlCodec().decode(ByteBuffer.wrap(wire));
        assertEquals(0x32, unopened.getKind());
        assertArrayEquals(wire, unopened.getPayload());
    }

    private static SecureMessageCodec keys(byte[] encode, byte[] decode) {
        return new SecureMessageCodec() {
            {
                encodeKey = AesCrypto.createKey(encode);
                decodeKey = AesCrypto.createKey(decode);
                ivSpec = AesCrypto.createIvSpec(new byte[16]);
            }
        };
    }
}
