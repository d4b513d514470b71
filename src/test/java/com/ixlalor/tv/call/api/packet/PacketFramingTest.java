package com.ixlalor.tv.call.api.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixlalor.tv.call.api.bean.DataHeader;
import com.ixlalor.tv.call.api.transport.PacketHeaderCodec;

import java.util.Arrays;

import org.junit.Test;

/** Framing of the control channel: a 10-byte header with a little-endian length, then a big-endian body. */
public class PacketFramingTest {

    @Test
    public void headerCarriesTypeAndLittleEndianTotalLength() {
        byte[] packet = PacketHeaderCodec.buildPacketWithLength(124, 300, 0, 0);
        assertEquals(300, packet.length);
        assertArrayEquals(new byte[]{124, 0}, Arrays.copyOfRange(packet, 0, 2));
        assertArrayEquals(new byte[]{44, 1}, Arrays.copyOfRange(packet, 8, 10));
        DataHeader header = PacketHeaderCodec.parseHeader(packet);
        assertEquals(124, header.getLoad_type());
        assertEquals(300, header.getPacketLength());
        packet[2] = 56;
        assertEquals(56, PacketHeaderCodec.parseHeader(packet).getDeviceId());
    }

    @Test
    public void bodyIsBigEndianAfterTheHeaderAndLengthIsSetByEncoding() {
        PairPacket key = PairPacket.create(1, 24);
        byte[] bytes = key.getBytes();
        assertEquals(18, key.getLength());
        assertEquals(51, PacketHeaderCodec.parseHeader(bytes).getLoad_type());
        assertEquals(18, PacketHeaderCodec.parseHeader(bytes).getPacketLength());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 0, 24}, Arrays.copyOfRange(bytes, 10, 18));

        byte[] text = TextFlagPacket.create("hi", true, 7).getBytes();
        assertArrayEquals(new byte[]{0, 2, 'h', 'i', 1, 0, 0, 0, 7}, Arrays.copyOfRange(text, 10, text.length));
        assertEquals(10, EmptyPacket.create(83).getBytes().length);
    }
}
